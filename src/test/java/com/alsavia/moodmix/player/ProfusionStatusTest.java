package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** A Profusion player's status poll ("profusion", after each song queue) brings the server's volume and state to the screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfusionStatusTest extends StandInTest {

	@Test
	public void aChangedServerVolumeMovesTheBarWithoutBeingSentBack() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Map<String, Object> device = Player.device(server, 301);
		synchronized (server) {
			// a second mix of the venue, to change to
			Map<String, Object> mix = new LinkedHashMap<>(server.list("playlists").get(4));
			mix.put("id", 31L);
			mix.put("name", "Hall Evening");
			mix.put("default", false);
			server.list("playlists").add(mix);
		}
		MainActivity activity = StandInApp.signedIn("venue@hall.example", "venue123");
		SeekBar bar = activity.findViewById(R.id.vertical_Seekbar);
		// the first status only sets the baseline: the bar keeps the player's own volume
		assertTrue(StandInApp.idleUntil(() -> Player.background(activity, R.id.play_btn) == R.drawable.pause, 10000));
		assertEquals(9, bar.getProgress());
		assertEquals(70L, Player.read(server, device, "volume"));

		synchronized (server) {
			device.put("volume", 30L);
			device.put("state", "stopped");
		}
		// changing the mix in the drawer fetches a new queue, and the status after it
		activity.findViewById(R.id.slide_btn).performClick();
		ListView mixes = activity.findViewById(R.id.browse_listview);
		StandInApp.idle(300);
		mixes.performItemClick(mixes.getChildAt(1), 1, mixes.getItemIdAtPosition(1));
		assertTrue(StandInApp.idleUntil(() -> bar.getProgress() == 30 * bar.getMax() / 100, 20000));
		assertEquals(30 * bar.getMax() / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(StandInApp.idleUntil(() -> Player.background(activity, R.id.play_btn) == R.drawable.play, 10000));
		StandInApp.idle(1000);
		assertEquals(30L, Player.read(server, device, "volume"));
		assertEquals(31L, Player.read(server, device, "current_playlist_id"));
	}
}
