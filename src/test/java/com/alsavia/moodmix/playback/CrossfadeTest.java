package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.fragments.myPlayService;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.services.MoodMixMediaController;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Map;

/**
 * The owner is in the US: within 30 s of a song's end the app fetches the next song ahead
 * (dummy_next_song, which the server counts as the move on), and 8 s before the end the next
 * downloaded song fades in on a second player (songs last as long as their downloaded WAV). At the end that song goes on in the same service.
 */
public class CrossfadeTest extends PlayerHost {

	@Test
	public void theNextSongFadesInAndTakesOverAtTheEnd() {
		signedIn("owner@cafe.example", "sunrise1").findViewById(R.id.play_btn).performClick();
		int before = plays(101).size();
		SongQueueDO first = playsOtherThan(null, 20000);
		long second = queue().get(1).getId();
		myPlayService service = MoodMixMediaController.getInstance().getMyPlayService();
		MediaPlayer player = MediaPlayerController.getInstance().getCurrentMediaPlayer();

		assertTrue(idleUntil(() -> {
			MediaPlayer next = MediaPlayerController.getInstance().getNextMediaPlayer();
			return next != null && next.isPlaying();
		}, 20000));
		assertTrue(MediaPlayerController.getInstance().getCurrentMediaPlayer().isPlaying());
		assertEquals(first.getId(), current().getId());
		// The prefetch has recorded the first song and moved the device on.
		List<Map<String, Object>> plays = plays(101);
		assertEquals(before + 1, plays.size());
		assertEquals(first.getId(), id(plays.get(before).get("song_id")));
		assertEquals(second, id(device(101).get("current_song_id")));

		// At the end the prefetched reply stands in for the next request.
		playsOtherThan(first, 10000);
		assertEquals(second, current().getId());
		assertEquals(second, MainActivity.nextSong.getNext_song().getId());
		assertSame(service, MoodMixMediaController.getInstance().getMyPlayService());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
