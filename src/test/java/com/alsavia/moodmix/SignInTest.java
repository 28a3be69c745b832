package com.alsavia.moodmix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.model.PlayerType;
import com.alsavia.moodmix.songqueue.SongQueueController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends StandInTest {

	@Test
	public void signingInFillsThePlayerWithTheUsersDeviceMixAndQueue() {
		// launch clears any services left by an earlier test and idles the main looper for 500 ms,
		// so the form is laid out before its button is checked.
		MainActivity activity = StandInApp.launch();
		assertTrue(StandInApp.shown(activity.findViewById(R.id.loginButton)));

		StandInApp.signIn(activity, "owner@cafe.example", "sunrise1");
		// idleUntil runs looper tasks and started services in short steps, and returns false after
		// 20 s, so a stalled sign-in fails this assert instead of hanging.
		assertTrue(StandInApp.idleUntil(() -> SongQueueController.getInstance().getSongQueueDOsArrayList() != null
				&& SongQueueController.getInstance().getSongQueueDOsArrayList().size() > 0, 20000));

		assertTrue(MixApplication.getBooleanValue(MixApplication.ISLOGIN));
		// The first player's serial and the current-location label are both expected to read "Cafe
		// Front".
		assertEquals("Cafe Front", MainActivity.mdevicePlaylist.get(0).getSerial());
		assertEquals("Cafe Front", activity.bizAdminManager.currentLocPlayerTextView.getText().toString());
		assertFalse(MainActivity.mMixesPlaylist.isEmpty());
		assertFalse(activity.playerFragment.songArrayList.isEmpty());

		// issue 17 find 12: a player passed through a Parcel came back without its owner
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(MainActivity.mdevicePlaylist.get(0), 0);
		// Rewinding to 0 makes readParcelable read back what writeParcelable just wrote.
		parcel.setDataPosition(0);
		assertEquals(1, ((PlayerType) parcel.readParcelable(PlayerType.class.getClassLoader())).getUser_id());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndKeepsTheForm() {
		MainActivity activity = StandInApp.launch();
		StandInApp.signIn(activity, "owner@cafe.example", "wrongpass");
		// Waits for any toast, up to 10 s.
		assertTrue(StandInApp.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));

		assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
		assertFalse(MixApplication.getBooleanValue(MixApplication.ISLOGIN));
		assertTrue(StandInApp.shown(activity.findViewById(R.id.loginButton)));
	}
}
