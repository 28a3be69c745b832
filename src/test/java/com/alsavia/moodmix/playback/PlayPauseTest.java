/*
 * Clicks the one play button through play, pause and resume for the owner, then sends a seek to
 * position 0. The displayed left time shows whether playback is running: it changes over 2.5
 * seconds while playing and stays fixed while paused.
 */
package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.SongQueueDO;

import org.junit.Test;

public class PlayPauseTest extends PlayerHost {

	@Test
	public void playStartsTheQueuesNextSongAndPauseHoldsIt() {
		MainActivity activity = signedIn("owner@cafe.example", "sunrise1");
		// The queue head is read before the click, because playing moves the queue on.
		long head = queue().get(0).getId();
		View play = activity.findViewById(R.id.play_btn);

		play.performClick();
		SongQueueDO song = playsOtherThan(null, 20000);
		assertEquals(head, song.getId());
		// The static nextSong reply points at the same head song.
		assertEquals(head, MainActivity.nextSong.getNext_song().getId());
		assertTrue(idleUntil(() -> text(activity.findViewById(R.id.track_text)).equals("Title: " + song.getTitle()), 5000));
		String time = text(activity.findViewById(R.id.left_time));
		idle(2500);
		assertNotEquals(time, text(activity.findViewById(R.id.left_time)));
		// While playing, the button's background is the pause drawable.
		assertEquals(R.drawable.pause, shadowOf(play.getBackground()).getCreatedFromResId());

		play.performClick();
		assertTrue(idleUntil(() -> !playing(), 3000));
		assertFalse(activity.playerFragment.isPlaying);
		assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());
		String paused = text(activity.findViewById(R.id.left_time));
		// Paused time must stay unchanged for the same 2.5 seconds.
		idle(2500);
		assertEquals(paused, text(activity.findViewById(R.id.left_time)));

		play.performClick();
		assertTrue(idleUntil(PlayerHost::playing, 3000));
		// Resuming keeps the same song instead of moving to the next one.
		assertEquals(song.getId(), current().getId());

		// A seek request to the service: the time goes on from the start.
		activity.sendBroadcast(new Intent("com.glowingpigs.tutorialstreamaudiopart1b.sendseekbar").putExtra("seekpos", 0));
		// The short idle lets the seek apply before the time is read; the wait below then shows
		// the time running on from there.
		idle(200);
		String sought = text(activity.findViewById(R.id.left_time));
		assertTrue(idleUntil(() -> !sought.equals(text(activity.findViewById(R.id.left_time))), 3000));
	}
}
