/*
 * Shows the selected device's schedule entries in a list and edits them through a dialog whose
 * spinners map positions onto the DAYS and HOURS tables and MainActivity.mMixesPlaylist. Every
 * change goes out through ApiHandler with this fragment as listener. updateView either fills the
 * list from a "schedules" reply or, after any other successful request, closes the dialog and
 * fetches the list again. List positions index straight into the shared schedules array, because
 * rows are built from it in order.
 */
package com.alsavia.moodmix.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.adapters.MyCustomSpinnerAdapter;
import com.alsavia.moodmix.handler.ApiHandler;
import com.alsavia.moodmix.listeners.UpdateListener;
import com.alsavia.moodmix.model.Playlist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The Schedule screen: lists the selected device's schedule entries (day, start and end hour, mix)
 * and lets the user add, edit and delete them.
 */
public class DayFragment extends Fragment implements UpdateListener {

	/**
	 * Hours of the day as the time spinners show them; an entry stores the position (0-23).
	 */
	private static final String[] HOURS = new String[24];
	/**
	 * Days as the server names them, in the order of R.array.schedule_days.
	 */
	private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
	static {
		for (int i = 0; i < 24; i++) {
			// Turns hour 0 into "12 am", 12 into "12 pm" and 13 into "1 pm". These exact strings
			// are sent as start_time and end_time and matched back by indexOf, so changing the
			// format changes what the server receives.
			HOURS[i] = (i % 12 == 0 ? 12 : i % 12) + (i < 12 ? " am" : " pm");
		}
	}

	private ListView scheduleListView;
	/**
	 * Replaced on each "schedules" reply, and read by the list's click handler.
	 */
	private JSONArray schedules = new JSONArray();
	/**
	 * Kept so that dissmissDialog can close the dialog after a save or delete reply.
	 */
	private Dialog scheduleDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.day_fragment, container, false);
		scheduleListView = (ListView) view.findViewById(R.id.scheduleListView);
		scheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// The position matches the index in schedules, since updateView adds one row per
				// array element in order.
				showScheduleDialog(schedules.optJSONObject(position));
			}
		});
		view.findViewById(R.id.addScheduleBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showScheduleDialog(null);
			}
		});
		// Runs each time the view is created, and the list stays empty until the reply arrives.
		requestSchedules();
		return view;
	}

	private void requestSchedules() {
		// The device id goes in arg2, and ApiHandler appends it to the schedule URL.
		new ApiHandler(getActivity(), this, "schedules", "", MainActivity.CURRENTLY_SELECTED_DEVICE_ID, null, null, true).execute();
	}

	/**
	 * Opens the entry dialog: empty for a new entry, filled in with Delete shown for an existing one.
	 */
	private void showScheduleDialog(final JSONObject entry) {
		scheduleDialog = new Dialog(getActivity());
		scheduleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		scheduleDialog.setContentView(R.layout.schedule_dialog);
		final Spinner daySpinner = (Spinner) scheduleDialog.findViewById(R.id.daySpinner);
		final Spinner startSpinner = (Spinner) scheduleDialog.findViewById(R.id.startTimeSpinner);
		final Spinner endSpinner = (Spinner) scheduleDialog.findViewById(R.id.endTimeSpinner);
		final Spinner mixSpinner = (Spinner) scheduleDialog.findViewById(R.id.mixSpinner);
		daySpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.spinnerText,
				getResources().getStringArray(R.array.schedule_days)));
		startSpinner.setAdapter(new MyCustomSpinnerAdapter(getActivity(), R.layout.spinner_layout, HOURS));
		endSpinner.setAdapter(new MyCustomSpinnerAdapter(getActivity(), R.layout.spinner_layout, HOURS));
		final ArrayList<String> mixNames = new ArrayList<String>();
		for (Playlist playlist : MainActivity.mMixesPlaylist) {
			mixNames.add(playlist.getName());
		}
		mixSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.spinnerText, mixNames));
		View deleteButton = scheduleDialog.findViewById(R.id.deleteScheduleBtn);
		if (entry != null) {
			// indexOf falls back to 0, so an unknown day shows Monday and an unknown time shows
			// "12 am".
			daySpinner.setSelection(indexOf(DAYS, entry.optString("day")));
			startSpinner.setSelection(indexOf(HOURS, entry.optString("start_time")));
			endSpinner.setSelection(indexOf(HOURS, entry.optString("end_time")));
			// mixPosition gives -1 when the entry's playlist is not in the list, and max turns
			// that into the first mix.
			mixSpinner.setSelection(Math.max(0, mixPosition(entry.optInt("playlist_id"))));
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the entry id is sent. A successful reply reaches updateView's else
					// branch, which closes the dialog and reloads the list.
					new ApiHandler(getActivity(), DayFragment.this, "deleteSchedule", entry.optString("id"), "", null, null, true).execute();
				}
			});
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		scheduleDialog.findViewById(R.id.saveScheduleBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The four params go in the order day, start, end, mix id, which is the order
				// ApiHandler reads for the schedule body. The selected positions are mapped back
				// through DAYS, HOURS and mMixesPlaylist, so each adapter must keep that order.
				new ApiHandler(getActivity(), DayFragment.this, entry == null ? "addSchedule" : "editSchedule",
						entry == null ? "" : entry.optString("id"), MainActivity.CURRENTLY_SELECTED_DEVICE_ID, null, null, true)
						.execute(DAYS[daySpinner.getSelectedItemPosition()], HOURS[startSpinner.getSelectedItemPosition()],
								HOURS[endSpinner.getSelectedItemPosition()],
								String.valueOf(MainActivity.mMixesPlaylist.get(mixSpinner.getSelectedItemPosition()).getId()));
			}
		});
		scheduleDialog.show();
	}

	private static int indexOf(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			// The match ignores case, so "monday" matches "Monday".
			if (values[i].equalsIgnoreCase(value)) {
				return i;
			}
		}
		// A missing or unmatched value gives the first position.
		return 0;
	}

	private int mixPosition(int playlistId) {
		for (int i = 0; i < MainActivity.mMixesPlaylist.size(); i++) {
			if (MainActivity.mMixesPlaylist.get(i).getId() == playlistId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void updateView(String result, String connType, boolean isError, String errorMessage) {
		// The reply can arrive after the fragment has detached, and both the Toast and
		// getResources need the activity.
		if (getActivity() == null) {
			return;
		}
		if (isError) {
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			return;
		}
		if (connType.equals("schedules")) {
			try {
				// A reply that is not a JSON array leaves an empty list rather than keeping the
				// previous entries.
				schedules = new JSONArray(result);
			} catch (JSONException e) {
				schedules = new JSONArray();
			}
			String[] days = getResources().getStringArray(R.array.schedule_days);
			ArrayList<String> rows = new ArrayList<String>();
			for (int i = 0; i < schedules.length(); i++) {
				JSONObject entry = schedules.optJSONObject(i);
				// The day label is localized by finding the server's day in DAYS and reading the
				// same position from R.array.schedule_days. Times are shown as the server sent
				// them.
				rows.add(days[indexOf(DAYS, entry.optString("day"))] + "  " + entry.optString("start_time") + " - "
						+ entry.optString("end_time") + "  " + entry.optString("playlist_name"));
			}
			scheduleListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, R.id.spinnerText, rows));
		} else {
			// Reached after a successful add, edit or delete.
			dissmissDialog();
			requestSchedules();
		}
	}

	/**
	 * Closes the entry dialog if it is open; MainActivity calls it when it closes all dialogs.
	 */
	public void dissmissDialog() {
		if (scheduleDialog != null && scheduleDialog.isShowing()) {
			scheduleDialog.dismiss();
		}
	}
}
