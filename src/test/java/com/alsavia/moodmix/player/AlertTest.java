/*
 * Checks that a request refused because the stored password no longer matches, with no handling of
 * its own, ends in the player's plain alert. The test signs in, waits for the login flag, then
 * changes the password on the server so the next request fails. It checks that the alert carries
 * the app's name and the server's sign-in message, and that OK closes it without finishing the
 * activity.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.app.MixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The player's alert for a failed request that has no handling of its own. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest extends StandInTest {

	@Test
	public void aRefusedDeviceListIsShownInTheAlertAndOkClosesIt() {
		MainActivity activity = StandInApp.launch();
		StandInApp.signIn(activity, "owner@cafe.example", "sunrise1");
		assertTrue(StandInApp.idleUntil(() -> MixApplication.getBooleanValue(MixApplication.ISLOGIN), 10000));
		// the password is changed elsewhere before the player asks for its devices
		synchronized (server) {
			// The test relies on the first user in the store being the account just signed in
			// with; the write is done under the server's lock.
			server.list("users").get(0).put("password", "changed1");
		}
		// The alert appears asynchronously, so the test polls up to ten seconds for the latest
		// dialog to exist and be showing.
		assertTrue(StandInApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.mood_mix), shadowOf(alert).getTitle().toString());
		// The message is read from the alert's view as a TextView, so the test needs that view to
		// be a single text view.
		assertEquals("You need to sign in before continuing.", ((TextView) shadowOf(alert).getView()).getText().toString());

		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandInApp.idle(200);
		assertFalse(alert.isShowing());
		// OK only dismisses the alert, so the user stays on the player screen.
		assertFalse(activity.isFinishing());
	}
}
