/*
 * Checks that on a Profusion device, device 301, the player screen reports its volume and play
 * state to the server's device entry. Volume changes by key and by mute are sent as a percent of
 * the bar's max. Play toggles send the state strings stopped and playing. The music stream is set
 * to 9 before sign-in so that the first key press starts from a known level.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** A Profusion player (venue's device 301, type 5): the player screen reports volume and state to the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfusionTest extends StandInTest {

	@Test
	public void volumeAndPlayStateOfTheScreenGoToTheServer() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		MainActivity activity = StandInApp.signedIn("venue@hall.example", "venue123");
		Map<String, Object> device = Player.device(server, 301);
		SeekBar bar = activity.findViewById(R.id.vertical_Seekbar);
		// the device's status: it plays, in its mix
		assertTrue(StandInApp.idleUntil(() -> Player.background(activity, R.id.play_btn) == R.drawable.pause, 10000));
		assertEquals("Hall Mix", ((TextView) activity.findViewById(R.id.mixname)).getText().toString());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		// One volume-up from 9 puts the bar at 10, sent as a percent in integer math; with a max
		// of 15, for example, 10*100/15 = 66. The long type makes the boxed value a Long, to match
		// the server's.
		long percent = 10 * 100 / bar.getMax();
		assertTrue(StandInApp.idleUntil(() -> Player.read(server, device, "volume").equals(percent), 10000));

		activity.findViewById(R.id.mute_btn).performClick();
		// Mute sends 0, and a second press sends the earlier percent again.
		assertTrue(StandInApp.idleUntil(() -> Player.read(server, device, "volume").equals(0L), 10000));
		activity.findViewById(R.id.mute_btn).performClick();
		assertTrue(StandInApp.idleUntil(() -> Player.read(server, device, "volume").equals(percent), 10000));

		// Player.play waits until a song plays, so the next click pauses rather than starts.
		Player.play(activity);
		activity.findViewById(R.id.play_btn).performClick();
		// The play image shows at once on click; the state reaches the server later, so that part
		// is polled.
		assertEquals(R.drawable.play, Player.background(activity, R.id.play_btn));
		assertTrue(StandInApp.idleUntil(() -> "stopped".equals(Player.read(server, device, "state")), 10000));
		activity.findViewById(R.id.play_btn).performClick();
		assertTrue(StandInApp.idleUntil(() -> "playing".equals(Player.read(server, device, "state")), 10000));
	}
}
