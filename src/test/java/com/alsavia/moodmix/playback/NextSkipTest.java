/*
 * Taps Next while the first song plays and checks the one play record the server adds: the first
 * song, flagged skipped. The device, MainActivity.nextSong and the track title must all name the
 * song that follows.
 */
package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.SongQueueDO;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The shop's staff user (outside the US, so no next-song prefetch) on device 201. */
public class NextSkipTest extends PlayerHost {

	@Test
	public void nextRecordsTheSkipAndPlaysTheServersNextSong() {
		MainActivity activity = signedIn("staff@shop.example", "staff123");
		activity.findViewById(R.id.play_btn).performClick();
		SongQueueDO first = playsOtherThan(null, 20000);
		// Counted before the tap so only the skip's record is checked.
		int before = plays(201).size();

		activity.findViewById(R.id.next_btn).performClick();
		SongQueueDO second = playsOtherThan(first, 20000);

		List<Map<String, Object>> plays = plays(201);
		assertEquals(before + 1, plays.size());
		assertEquals(first.getId(), id(plays.get(before).get("song_id")));
		assertEquals(true, plays.get(before).get("skipped"));
		assertEquals(second.getId(), id(device(201).get("current_song_id")));
		assertEquals(second.getId(), MainActivity.nextSong.getNext_song().getId());
		// Polled, since the title updates only after the server replies.
		assertTrue(idleUntil(() -> text(activity.findViewById(R.id.track_text)).equals("Title: " + second.getTitle()), 5000));
	}
}
