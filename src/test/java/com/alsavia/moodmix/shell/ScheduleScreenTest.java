/*
 * Takes the schedule screen through a full round trip: the list shows the one existing entry, then
 * an entry is added, edited and deleted through the schedule dialog, each step checked in the list
 * rows and in the server's schedules. Rows are the adapter items' string form, day, hours and mix
 * separated by two spaces. The fill helper selects the dialog's spinners by position, so its
 * numbers are indexes into their item lists.
 */
package com.alsavia.moodmix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.handler.ApiHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScreenTest extends StandInTest {

	@Test
	public void theScheduleScreenListsAddsEditsAndDeletesTheDevicesEntries() {
		MainActivity activity = Shell.signedIn("owner@cafe.example", "sunrise1");
		Shell.drawerRow(activity, R.id.schedule);
		ListView list = (ListView) activity.findViewById(R.id.scheduleListView);
		assertTrue(StandInApp.idleUntil(() -> rows(list).size() == 1, 10000));
		assertEquals("Monday  9 am - 5 pm  Evening Calm", rows(list).get(0));

		// Add: Friday 10 am - 2 pm, the mix "Energy".
		activity.findViewById(R.id.addScheduleBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A dialog for a new entry hides the delete button; the edit dialog opened later keeps it,
		// as the delete step uses it.
		assertEquals(View.GONE, dialog.findViewById(R.id.deleteScheduleBtn).getVisibility());
		// Day index 4 reads as Friday and hour indexes 10 and 14 as 10 am and 2 pm, so the days
		// start at Monday and the hours at midnight.
		fill(dialog, 4, 10, 14, "Energy");
		dialog.findViewById(R.id.saveScheduleBtn).performClick();
		assertTrue(StandInApp.idleUntil(() -> rows(list).size() == 2, 10000));
		assertFalse(dialog.isShowing());
		assertTrue(rows(list).contains("Friday  10 am - 2 pm  Energy"));
		Map<String, Object> added = entry("Friday");
		// The new entry belongs to device 101 and points at the "Energy" mix's playlist id 12.
		assertEquals(101L, ((Number) added.get("device_id")).longValue());
		assertEquals(12L, ((Number) added.get("playlist_id")).longValue());

		// Edit: the new entry now ends at 6 pm.
		int row = rows(list).indexOf("Friday  10 am - 2 pm  Energy");
		// An item click on the row's position opens the edit dialog for that entry; no row view is
		// passed.
		list.performItemClick(null, row, row);
		dialog = ShadowDialog.getLatestDialog();
		// The edit dialog comes prefilled from the entry, its start spinner at hour index 10.
		assertEquals(10, ((Spinner) dialog.findViewById(R.id.startTimeSpinner)).getSelectedItemPosition());
		((Spinner) dialog.findViewById(R.id.endTimeSpinner)).setSelection(18);
		dialog.findViewById(R.id.saveScheduleBtn).performClick();
		assertTrue(StandInApp.idleUntil(() -> rows(list).contains("Friday  10 am - 6 pm  Energy"), 10000));
		// End index 18 is stored on the server as "6 pm".
		assertEquals("6 pm", entry("Friday").get("end_time"));
		// ApiHandler keeps static flags recording that an update, and later a delete, call was
		// made.
		assertTrue(ApiHandler.isUpdateSchedule);

		// Delete it again.
		list.performItemClick(null, row, row);
		// The same row position still holds the edited Friday entry, so this opens its dialog and
		// deletes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteScheduleBtn).performClick();
		assertTrue(StandInApp.idleUntil(() -> rows(list).size() == 1, 10000));
		assertEquals(null, entry("Friday"));
		assertTrue(ApiHandler.isDeleteSchedule);
		synchronized (server) {
			// Only the original Monday entry is left on the server.
			assertEquals(1, server.list("schedules").size());
		}
	}

	/**
	 * A mix name that no item matches leaves the spinner's selection as it was; if the name
	 * appears twice the last match wins.
	 */
	private static void fill(Dialog dialog, int day, int start, int end, String mix) {
		((Spinner) dialog.findViewById(R.id.daySpinner)).setSelection(day);
		((Spinner) dialog.findViewById(R.id.startTimeSpinner)).setSelection(start);
		((Spinner) dialog.findViewById(R.id.endTimeSpinner)).setSelection(end);
		Spinner mixes = (Spinner) dialog.findViewById(R.id.mixSpinner);
		for (int i = 0; i < mixes.getCount(); i++) {
			if (mix.equals(mixes.getItemAtPosition(i))) {
				mixes.setSelection(i);
			}
		}
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// With no adapter yet the list is empty rather than an exception, so idleUntil can poll
		// before the screen has loaded.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}

	/**
	 * Returns the server's own map, not a copy, or null when no entry falls on that day; with
	 * several on one day the first in list order wins.
	 */
	private Map<String, Object> entry(String day) {
		synchronized (server) {
			for (Map<String, Object> schedule : server.list("schedules")) {
				if (day.equals(schedule.get("day"))) {
					return schedule;
				}
			}
		}
		return null;
	}
}
