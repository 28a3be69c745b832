/*
 * Checks volume on a plain player, device 101. Each press of a volume key, a key down and a key
 * up, moves the bar and the music stream exactly one step. Mute drops both to 0 and swaps its
 * icon, and a second mute restores the level from before muting. The server's stored volume does
 * not change. press() sends both key events and idles briefly so each change lands before the
 * asserts.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mute (R.id.mute_btn), the volume bar (R.id.vertical_Seekbar) and the volume keys on a plain player. */
@RunWith(RobolectricTestRunner.class)
public class VolumeTest extends StandInTest {

	@Test
	public void volumeKeysStepTheBarOnceAPressAndMuteSilencesAndRestoresIt() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		MainActivity activity = StandInApp.signedIn("owner@cafe.example", "sunrise1");
		SeekBar bar = activity.findViewById(R.id.vertical_Seekbar);
		// The bar's max is the stream's max, so its progress is the raw stream level, not a
		// percent.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		int start = bar.getProgress();
		assertEquals(5, start);

		// issue 8 item 1: one press is a key down and a key up, and moves the bar one step
		press(activity, KeyEvent.KEYCODE_VOLUME_UP);
		// One step up from 5 is 6; a move of two steps would mean the down and the up events were
		// each handled as a press.
		assertEquals(start + 1, bar.getProgress());
		assertEquals(start + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		// Two presses down from 6 leave 4, one below the start.
		assertEquals(start - 1, bar.getProgress());
		assertEquals(start - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		activity.findViewById(R.id.mute_btn).performClick();
		assertEquals(0, bar.getProgress());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.iconsoundactive, Player.icon(activity, R.id.mute_btn));
		activity.findViewById(R.id.mute_btn).performClick();
		// Unmuting returns to 4, the level before mute, not to the starting 5.
		assertEquals(start - 1, bar.getProgress());
		assertEquals(start - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.iconsound, Player.icon(activity, R.id.mute_btn));

		// a plain player keeps its volume to itself: the server's stays as it was
		StandInApp.idle(1000);
		// The server's volume is read after a second of idle, so an update sent late would still
		// fail the check.
		assertEquals(60L, Player.device(server, 101).get("volume"));
	}

	private static void press(MainActivity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// The short idle lets work posted by the key events run before the next press or assert.
		StandInApp.idle(100);
	}
}
