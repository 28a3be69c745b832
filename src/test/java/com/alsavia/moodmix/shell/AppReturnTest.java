/*
 * Drives a signed-in player away from the screen and back: a notification tap while a schedule
 * dialog is open, the back key, a rotation to landscape, and the notification's close action.
 * Rotation goes through the launched controller's configurationChange, so the same MainActivity
 * keeps running and its fields can be checked before and after. The notification helper sends the
 * broadcast straight to NotificationPlayerControlReceiver and then idles, so the checks that
 * follow see what the receiver did.
 */
package com.alsavia.moodmix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.services.NotificationPlayerControlReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Leaving, coming back to and closing the app: the notification, the back key, rotation. */
@RunWith(RobolectricTestRunner.class)
public class AppReturnTest extends StandInTest {

	@Test
	public void theNotificationIconBringsThePlayerBackAndClosesOpenDialogs() {
		MainActivity activity = Shell.signedIn("owner@cafe.example", "sunrise1");
		Shell.drawerRow(activity, R.id.schedule);
		ListView schedules = (ListView) activity.findViewById(R.id.scheduleListView);
		// The schedule list fills in the background, and the test fails unless its adapter is set
		// within ten seconds; only then is the add button pressed.
		assertTrue(StandInApp.idleUntil(() -> schedules.getAdapter() != null, 10000));
		activity.findViewById(R.id.addScheduleBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// The icon action closes the open dialog and starts MainActivity, but the shadow only
		// records that start, so the test hands the intent to the running activity itself.
		notification(activity, "icon_action");
		assertFalse(dialog.isShowing());
		Intent front = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
		// MainActivity is singleTask: the running one gets the intent.
		Shell.app().newIntent(front);
		// Half a second lets the switch from the schedule screen back to the player finish before
		// the checks.
		StandInApp.idle(500);
		assertTrue(activity.playerFragment.isVisible());
		assertFalse(activity.scheduleFragment.isAdded());
		// MYCURRENTFRAGMENT is a static that names the fragment in front; "play" stands for the
		// player.
		assertEquals("play", MainActivity.MYCURRENTFRAGMENT);
		assertTrue(StandInApp.shown(activity.findViewById(R.id.slide_btn)));
	}

	@Test
	public void backGoesHomeRotationKeepsThePlayerAndItsPopupAndCloseFromTheNotificationEndsIt() {
		MainActivity activity = Shell.signedIn("owner@cafe.example", "sunrise1");
		// A full down and up pair is sent so the key reaches the activity's back handling, which
		// starts the home screen rather than finishing the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());

		View locationBtn = activity.findViewById(R.id.location_btn);
		int portraitWidth = activity.deviceWidth;
		// The button's distance from the right edge, e.g. width 480 and left margin 400 give 80;
		// after rotation to a width of 800 the margin must then be 720.
		int fromRight = portraitWidth - ((RelativeLayout.LayoutParams) locationBtn.getLayoutParams()).leftMargin;
		locationBtn.performClick();
		assertTrue(activity.bizAdminManager.isPopUpShowing());

		// The qualifier switch alone changes only the resources; passing the new configuration
		// through the controller delivers it to the running activity, and assertSame proves it was
		// not recreated.
		RuntimeEnvironment.setQualifiers("+land");
		Shell.app().configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		StandInApp.idle(300);
		assertSame(activity, Shell.app().get());
		assertTrue(activity.deviceWidth > portraitWidth);
		assertEquals(fromRight, activity.deviceWidth - ((RelativeLayout.LayoutParams) locationBtn.getLayoutParams()).leftMargin);
		assertTrue(activity.bizAdminManager.isPopUpShowing());
		assertTrue(activity.playerFragment.isVisible());
		// the application hears of the rotation too; issue 17 find 3: its same locale was taken for a change
		RuntimeEnvironment.getApplication().onConfigurationChanged(
				new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		assertFalse(MixApplication.getBooleanValue(MixApplication.HAS_LOCALE_CHANGED));

		// Close takes down the location popup, finishes the activity and leaves the fragment
		// container enabled.
		notification(activity, "close_action");
		assertFalse(activity.bizAdminManager.isPopUpShowing());
		assertTrue(activity.isFinishing());
		assertTrue(activity.findViewById(R.id.fragment_container).isEnabled());
	}

	/** A tap on the notification's button of that action. */
	private static void notification(MainActivity activity, String action) {
		// The intent names the receiver class, so only the action string decides which button's
		// behaviour runs; the 300 ms idle lets that work complete.
		activity.sendBroadcast(new Intent(activity, NotificationPlayerControlReceiver.class).setAction(action));
		StandInApp.idle(300);
	}
}
