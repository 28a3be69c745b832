/*
 * Opens the location popup from the signed-in player, lists the owner's devices and picks the
 * second, then checks the switch both on screen and on the test's server. The popup is reached
 * through bizAdminManager's text view, whose root view holds the popup's own views. The device
 * helper reads the server's devices under its lock and returns a copy, so each poll sees fresh
 * data.
 */
package com.alsavia.moodmix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.app.MixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationPopupTest extends StandInTest {

	@Test
	public void theLocationPopupListsTheOwnersDevicesAndChoosingOneSwitchesThePlayer() {
		MainActivity activity = Shell.signedIn("owner@cafe.example", "sunrise1");
		// Device 102 has no current song yet; the test later waits for this field as the sign that
		// the player contacted the newly chosen device.
		assertEquals(null, device(102).get("current_song_id"));
		activity.findViewById(R.id.location_btn).performClick();
		StandInApp.idle(300);
		assertTrue(activity.bizAdminManager.isPopUpShowing());
		// The location button stays disabled while the popup is open and is enabled again once it
		// closes, as the last check shows.
		assertFalse(activity.findViewById(R.id.location_btn).isEnabled());
		View popup = activity.bizAdminManager.currentLocPlayerTextView.getRootView();
		assertEquals("Cafe Front", activity.bizAdminManager.currentLocPlayerTextView.getText().toString());

		popup.findViewById(R.id.selectLocationContainer).performClick();
		StandInApp.idle(300);
		ListView players = (ListView) popup.findViewById(R.id.playerListView);
		assertEquals(View.VISIBLE, players.getVisibility());
		assertEquals(2, players.getAdapter().getCount());
		assertEquals("Cafe Front", players.getAdapter().getItem(0));
		assertEquals("Cafe Terrace", players.getAdapter().getItem(1));

		// The row is built straight from the adapter and clicked, so the switch comes from the row
		// view's own click listener rather than from a list item click.
		View terrace = players.getAdapter().getView(1, null, players);
		terrace.performClick();
		// The player asks the chosen device for its next song.
		assertTrue(StandInApp.idleUntil(() -> device(102).get("current_song_id") != null, 10000));
		StandInApp.idle(300);
		assertFalse(activity.bizAdminManager.isPopUpShowing());
		// The choice lands in global state: the selected id as a string and the API location path
		// "/devices/" plus that id.
		assertEquals("102", MainActivity.CURRENTLY_SELECTED_DEVICE_ID);
		assertEquals("/devices/102", MixApplication.LOCATION);
		assertEquals("Cafe Terrace", activity.bizAdminManager.currentLocPlayerTextView.getText().toString());
		assertEquals(View.VISIBLE, terrace.findViewById(R.id.playerSelectedImage).getVisibility());
		assertTrue(activity.findViewById(R.id.location_btn).isEnabled());
	}

	/**
	 * Returns null when no device has the id; ids are compared as longs because the stored number
	 * may be of any Number type.
	 */
	private Map<String, Object> device(long id) {
		synchronized (server) {
			for (Map<String, Object> device : server.list("devices")) {
				if (((Number) device.get("id")).longValue() == id) {
					// A copy, so the caller reads it outside the lock while the server keeps
					// changing its own map.
					return new LinkedHashMap<>(device);
				}
			}
		}
		return null;
	}
}
