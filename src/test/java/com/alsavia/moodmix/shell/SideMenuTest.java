/*
 * Exercises the side menu of a signed-in player: leaving for the mixes screen, returning with the
 * now-playing row, and logging out. Fragment switches are checked with isVisible and isAdded, and
 * the location button is shown only while the player is in front. The logout test starts signed
 * out, so it can compare the form's message before sign-in with the one a fresh MainActivity shows
 * after logout.
 */
package com.alsavia.moodmix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.app.MixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends StandInTest {

	@Test
	public void theSideMenuLeavesThePlayerAndNowPlayingBringsItBack() {
		MainActivity activity = Shell.signedIn("owner@cafe.example", "sunrise1");
		View locationBtn = activity.findViewById(R.id.location_btn);
		assertTrue(StandInApp.shown(locationBtn));

		Shell.drawerRow(activity, R.id.mixes);
		assertTrue(activity.mixFragment.isVisible());
		assertFalse(activity.playerFragment.isAdded());
		// Leaving the player hides the location button, and the drawer has closed after the row
		// tap.
		assertFalse(StandInApp.shown(locationBtn));
		assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.findViewById(R.id.menuContainerLinearLayout)));

		Shell.drawerRow(activity, R.id.now_playing);
		assertTrue(activity.playerFragment.isVisible());
		assertFalse(activity.mixFragment.isAdded());
		assertTrue(StandInApp.shown(locationBtn));
		assertEquals("play", MainActivity.MYCURRENTFRAGMENT);
	}

	@Test
	public void loggingOutFromTheSideMenuShowsTheSignedOutMessageOnTheSignInForm() {
		// Launched without signing in, the form first asks the user to sign in.
		MainActivity activity = StandInApp.launch();
		TextView message = (TextView) activity.findViewById(R.id.signInOut);
		assertEquals(activity.getString(R.string.need_signin_before_continue), message.getText().toString());
		StandInApp.signIn(activity, "owner@cafe.example", "sunrise1");
		// Waits for the stored login flag and a resumed player, then a further second so the
		// player settles before the drawer is used.
		assertTrue(StandInApp.idleUntil(() -> MixApplication.getBooleanValue("isLogin")
				&& activity.playerFragment.isResumed(), 20000));
		StandInApp.idle(1000);

		Shell.drawerRow(activity, R.id.slide_menu_label_logout);
		// Logout finishes this activity, clears the login flag and starts a new MainActivity
		// through the application, so that intent is read from the application's shadow.
		assertTrue(activity.isFinishing());
		assertFalse(MixApplication.getBooleanValue("isLogin"));
		Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

		// The relaunched activity shows the sign-in form with the signed-out message, the login
		// button, and no menu button.
		MainActivity signInScreen = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
		StandInApp.idle(300);
		message = (TextView) signInScreen.findViewById(R.id.signInOut);
		assertEquals(signInScreen.getString(R.string.signout_success), message.getText().toString());
		assertTrue(StandInApp.shown(signInScreen.findViewById(R.id.loginButton)));
		assertFalse(StandInApp.shown(signInScreen.findViewById(R.id.slide_btn)));
	}
}
