/*
 * Checks that the notification's play broadcast changes nothing while ApiHandler's dialogText
 * holds the song-details loading text, and that it pauses once the text is cleared. Both the media
 * player and the fragment's isPlaying and notificationPlayerState fields are checked after each
 * broadcast.
 */
package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.notification.NotiService;
import com.alsavia.moodmix.services.NotificationPlayerControlReceiver;

import org.junit.Test;

/** Issue 8, item 6: the notification's play action compares ApiHandler's dialog text by value. */
public class NotificationPlayGuardTest extends PlayerHost {

	@Test
	public void playActionDoesNotToggleWhileSongDetailsLoad() {
		MainActivity activity = signedIn("staff@shop.example", "staff123");
		activity.findViewById(R.id.play_btn).performClick();
		playsOtherThan(null, 20000);
		Intent play = new Intent(NotiService.ACTION_PLAY).setClass(activity, NotificationPlayerControlReceiver.class);

		// The progress dialog's text, in another String object.
		LocalModel.getInstance().getApiHandler().dialogText = new String(activity.getString(R.string.getting_song_details));
		// The text is a separate String object with equal contents, so only a comparison by value
		// can match it and block the toggle.
		activity.sendBroadcast(play);
		// A fixed idle is used because no change is expected, so there is no condition to wait
		// for.
		idle(1500);
		assertTrue(playing());
		assertTrue(activity.playerFragment.isPlaying);
		// 1 is the state while playing, and 0 after the pause below.
		assertEquals(1, activity.playerFragment.notificationPlayerState);

		// Clearing the text lifts the guard; the same intent is sent again.
		LocalModel.getInstance().getApiHandler().dialogText = null;
		activity.sendBroadcast(play);
		assertTrue(idleUntil(() -> !playing(), 5000));
		assertFalse(activity.playerFragment.isPlaying);
		assertEquals(0, activity.playerFragment.notificationPlayerState);
	}
}
