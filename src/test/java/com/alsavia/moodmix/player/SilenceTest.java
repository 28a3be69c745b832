/*
 * Checks scheduled silence on device 101. With manual mode off and the server's clock fixed
 * outside the schedule's hours, a signed-in player that is asked to play shows the silence text
 * and keeps the play image. silenced() sets this up for both tests. From there, Play and Next only
 * toast that silence is scheduled. Moving the server clock into the hours, plus a minute of
 * main-looper time, makes the player ask again and play the server's current song. Turning on
 * manual mode from the drawer lets Play start and keep playing through the silence.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.songqueue.SongQueueController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;

/** Scheduled silence: a player in automatic (schedule) mode outside its schedule's hours. */
@RunWith(RobolectricTestRunner.class)
public class SilenceTest extends StandInTest {

	/**
	 * Cafe Front plays its schedule (Mondays 9 am to 5 pm); on a Tuesday morning the player signs
	 * in, Play is pressed, and it shows the silence.
	 */
	private MainActivity silenced() {
		Map<String, Object> device = Player.device(server, 101);
		synchronized (server) {
			// manual false puts the device in schedule mode, and the fixed clock makes the server
			// judge the hours at a chosen instant.
			device.put("manual", false);
			server.clock = Clock.fixed(Instant.parse("2024-03-05T10:00:00Z"), ZoneOffset.UTC);
		}
		MainActivity activity = StandInApp.signedIn("owner@cafe.example", "sunrise1");
		activity.findViewById(R.id.play_btn).performClick();
		TextView track = activity.findViewById(R.id.track_text);
		String silence = activity.getString(R.string.silence_scheduled);
		// silence_scheduled fills the track text here, while silence_is_scheduled is the toast for
		// a refused press.
		assertTrue(StandInApp.idleUntil(() -> silence.equals(track.getText().toString()), 20000));
		assertEquals(R.drawable.play, Player.background(activity, R.id.play_btn));
		return activity;
	}

	@Test
	public void thePlayerSaysSilenceIsScheduledHoldsPlayAndSkipAndStartsWhenTheHoursCome() {
		Map<String, Object> device = Player.device(server, 101);
		MainActivity activity = silenced();
		String held = activity.getString(R.string.silence_is_scheduled);

		ShadowToast.reset();
		activity.findViewById(R.id.play_btn).performClick();
		// The toast is read straight after the click, with no idle, so it has to be shown during
		// the click itself.
		assertEquals(held, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		activity.findViewById(R.id.next_btn).performClick();
		assertEquals(held, ShadowToast.getTextOfLatestToast());
		StandInApp.idle(1000);
		assertEquals(R.drawable.play, Player.background(activity, R.id.play_btn));
		// The server having no current song shows that the held presses started none.
		assertEquals(null, Player.read(server, device, "current_song_id"));
		// The plays list is checked at a fixed count of three, so a play recorded by the held
		// presses would fail the test.
		assertEquals(3, server.list("plays").size());

		// Monday 10 am: the player asks again a minute later and plays
		server.clock = Clock.fixed(Instant.parse("2024-03-04T10:00:00Z"), ZoneOffset.UTC);
		// Advancing the main looper 60 seconds runs the player's recheck, which now falls inside
		// the hours.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(StandInApp.idleUntil(() -> SongQueueController.getInstance().getCurrentPlayingSongDO() != null, 20000));
		// The song the player plays must be the one the server marks current for the device.
		assertEquals(Player.read(server, device, "current_song_id"), SongQueueController.getInstance().getCurrentPlayingSongDO().getId());
		assertEquals(R.drawable.pause, Player.background(activity, R.id.play_btn));
	}

	@Test
	public void manualModePlaysThroughTheSilence() {
		Map<String, Object> device = Player.device(server, 101);
		MainActivity activity = silenced();
		activity.findViewById(R.id.slide_btn).performClick();
		activity.findViewById(R.id.mannual).performClick();
		// The drawer's mannual control turns manual mode on; the test waits for the server's entry
		// to show it.
		assertTrue(StandInApp.idleUntil(() -> Boolean.TRUE.equals(Player.read(server, device, "manual")), 5000));

		activity.findViewById(R.id.play_btn).performClick();
		assertTrue(StandInApp.idleUntil(() -> MediaPlayerController.getInstance().isPlaying(), 20000));
		assertEquals(Player.read(server, device, "current_song_id"), SongQueueController.getInstance().getCurrentPlayingSongDO().getId());
		// Two more seconds of idle show that the song keeps playing and is not stopped by the
		// schedule.
		StandInApp.idle(2000);
		assertTrue(MediaPlayerController.getInstance().isPlaying());
		assertEquals(R.drawable.pause, Player.background(activity, R.id.play_btn));
	}
}
