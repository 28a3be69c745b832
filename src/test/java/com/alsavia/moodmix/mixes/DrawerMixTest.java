package com.alsavia.moodmix.mixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.model.LocalModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's mix list (manual mode), its Manual/Schedule switch, and its Mixes entry by role. */
@RunWith(RobolectricTestRunner.class)
public class DrawerMixTest extends StandInTest {

	@Test
	public void pickingAMixInTheDrawerChangesItOnTheServerAndPlaysIt() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openDrawer(activity);
		ListView mixes = activity.findViewById(R.id.browse_listview);
		assertTrue(mixes.isShown());
		// performItemClick needs a row view, so getView builds the one for position 2 from the
		// adapter, and 2 is passed as the id as well.
		mixes.performItemClick(mixes.getAdapter().getView(2, null, mixes), 2, 2);

		assertTrue(StandInApp.idleUntil(() -> MainActivity.nextSong != null && LocalModel.getInstance().isPlayerRunning(), 20000));
		// The server's device 101 must now point at mix 12.
		assertEquals(12L, MixSteps.num(MixSteps.device(server, 101, "current_playlist_id")));
		assertEquals("Energy", MainActivity.nextSong.getCurrent_playlist().getName());
		assertEquals(12, activity.playerFragment.mixId);
		// The player's first text line is the next song's title after a "Title: " prefix.
		assertEquals("Title: " + MainActivity.nextSong.getNext_song().getTitle(), activity.playerFragment.TEXTS[0]);
	}

	@Test
	public void theManualSwitchSetsThePlayersModeOnTheServer() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openDrawer(activity);
		Button mode = activity.findViewById(R.id.mannual);
		assertEquals(activity.getString(R.string.kManual), mode.getText().toString());

		mode.performClick();
		// Polls the server's device record; equals is false while the field is null, so the wait
		// goes on until false is stored.
		assertTrue(StandInApp.idleUntil(() -> Boolean.FALSE.equals(MixSteps.device(server, 101, "manual")), 5000));
		assertEquals(activity.getString(R.string.kSchedule), mode.getText().toString());
		assertFalse(activity.findViewById(R.id.browse_listview).isShown());

		mode.performClick();
		assertTrue(StandInApp.idleUntil(() -> Boolean.TRUE.equals(MixSteps.device(server, 101, "manual")), 5000));
		// After the second click the static manual flag matches the server again.
		assertTrue(MixApplication.manual);
		assertTrue(activity.findViewById(R.id.browse_listview).isShown());
	}

	@Test
	public void aUserWhoMayOnlyReadMixesHasNoMixesEntry() {
		MainActivity activity = MixSteps.signedIn("staff@shop.example", "staff123");
		MixSteps.openDrawer(activity);

		// GONE, not just hidden: the entry takes no space for this role.
		assertEquals(View.GONE, activity.sliderNevigationMenuNew.mMixes.getVisibility());
		assertTrue(activity.sliderNevigationMenuNew.mNowPlaying.isShown());
		assertTrue(activity.sliderNevigationMenuNew.mSchedules.isShown());
	}
}
