/*
 * For the owner on device 101, waits until the app has prefetched the song after the current one.
 * It then presses next and expects the prefetched song to play. The skip adds no play row;
 * instead, the last existing row names the first song and reads skipped.
 */
package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.songqueue.SongQueueController;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The owner is in the US: near a song's end the app prefetches the next song, which moves the device on. */
public class SkipAfterPrefetchTest extends PlayerHost {

	@Test
	public void skippingAfterThePrefetchSkipsTheSongHeardAndPlaysThePrefetchedOne() {
		MainActivity activity = signedIn("owner@cafe.example", "sunrise1");
		activity.findViewById(R.id.play_btn).performClick();
		SongQueueDO first = playsOtherThan(null, 20000);
		SongQueueController queue = SongQueueController.getInstance();
		// getDummyNextSongDO stays null until the prefetch near the song's end has run, which is
		// why the timeout is up to 20 s.
		assertTrue(idleUntil(() -> queue.getDummyNextSongDO() != null, 20000));
		long prefetched = queue.getDummyNextSongDO().getDummyNextSong().getNext_song().getId();
		int before = plays(101).size();

		activity.findViewById(R.id.next_btn).performClick();
		SongQueueDO second = playsOtherThan(first, 20000);

		assertEquals(prefetched, second.getId());
		assertEquals(prefetched, id(device(101).get("current_song_id")));
		List<Map<String, Object>> plays = plays(101);
		// The row count is unchanged, so the skip did not add a row; the row at before - 1 was
		// already there.
		assertEquals(before, plays.size());
		assertEquals(first.getId(), id(plays.get(before - 1).get("song_id")));
		assertEquals(true, plays.get(before - 1).get("skipped"));
	}
}
