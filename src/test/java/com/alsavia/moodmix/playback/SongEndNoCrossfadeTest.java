package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.fragments.myPlayService;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.services.MoodMixMediaController;
import com.alsavia.moodmix.songqueue.SongQueueStatusTempActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Map;

/**
 * Cross-fading turned off on the debug screen, for the shop's staff user (outside the US, so no
 * prefetch turns it back on). Songs last as long as their downloaded WAV.
 */
public class SongEndNoCrossfadeTest extends PlayerHost {

	@Test
	public void withoutCrossFadingASongPlaysOutAloneThenItsPlayIsRecordedAndTheNextOneStarts() {
		MainActivity activity = signedIn("staff@shop.example", "staff123");
		ActivityController<SongQueueStatusTempActivity> debug = Robolectric.buildActivity(SongQueueStatusTempActivity.class).setup();
		debug.get().findViewById(R.id.crossFaddingCheckBox).performClick();
		debug.get().findViewById(R.id.submitCrossfadingSettings).performClick();
		debug.pause().stop().destroy();

		activity.findViewById(R.id.play_btn).performClick();
		SongQueueDO first = playsOtherThan(null, 20000);
		long second = queue().get(1).getId();
		int before = plays(201).size();
		myPlayService service = MoodMixMediaController.getInstance().getMyPlayService();
		MediaPlayer player = MediaPlayerController.getInstance().getCurrentMediaPlayer();

		// Up to its end no second player fades in.
		assertTrue(endsWithoutFade(first, 40000));
		// At the end the player is released and the service stops itself; the next song starts anew.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(second, playsOtherThan(first, 10000).getId());

		List<Map<String, Object>> plays = plays(201);
		assertEquals(before + 1, plays.size());
		assertEquals(first.getId(), id(plays.get(before).get("song_id")));
		assertEquals(false, plays.get(before).get("skipped"));
		assertEquals(second, id(device(201).get("current_song_id")));
	}
}
