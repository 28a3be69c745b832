package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.alsavia.moodmix.R;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.fragments.myPlayService;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.services.MoodMixMediaController;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The shop's staff user (outside the US, so no next-song prefetch) on device 201. */
public class SongEndTest extends PlayerHost {

	@Test
	public void finishedSongsAreRecordedTheNextOnesPlayAndTheQueueIsRefilled() {
		songsLast(1500);
		signedIn("staff@shop.example", "staff123").findViewById(R.id.play_btn).performClick();
		int before = plays(201).size();
		List<Long> played = new ArrayList<>();
		// Each finished song leaves the app's queue (5 at the start); at 3 left the app asks the
		// server for more. Checked as the fourth song starts.
		assertTrue(idleUntil(() -> {
			SongQueueDO song = current();
			if (playing() && song != null && (played.isEmpty() || played.get(played.size() - 1) != song.getId())) {
				played.add(song.getId());
				return played.size() == 4;
			}
			return false;
		}, 30000));

		long now = played.remove(3);
		List<Long> recorded = new ArrayList<>();
		List<Map<String, Object>> plays = plays(201);
		for (Map<String, Object> play : plays.subList(before, plays.size())) {
			assertEquals(false, play.get("skipped"));
			recorded.add(id(play.get("song_id")));
		}
		assertEquals(played, recorded);
		Map<String, Object> device = device(201);
		assertEquals(now, id(device.get("current_song_id")));
		List<Long> queued = queuedIds();
		assertEquals(now, (long) queued.remove(0));
		assertTrue(queued.size() > 3);
		assertEquals(((List<?>) device.get("queue")).subList(0, queued.size()), queued);
	}

	@Test
	public void aSongThatEndsBeforeAnyCrossfadeReleasesItsPlayerAndStopsItsService() {
		// Over before the service's first one-second check, so no second player fades in.
		songsLast(500);
		signedIn("staff@shop.example", "staff123").findViewById(R.id.play_btn).performClick();
		SongQueueDO first = playsOtherThan(null, 20000);
		myPlayService service = MoodMixMediaController.getInstance().getMyPlayService();
		MediaPlayer player = MediaPlayerController.getInstance().getCurrentMediaPlayer();

		playsOtherThan(first, 10000);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
