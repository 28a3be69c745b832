/*
 * Fails the first queued song 3 s in through a Robolectric media info provider, then checks the
 * error toast and which song plays next. Online, the next song comes from the server, which
 * records the failed song as played and moves device 201 on; offline, with the network off and the
 * server stopped, another downloaded song plays instead.
 */
package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.model.SongQueueDO;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

/** The shop's staff user (device 201): the player fails during a song. */
public class MediaErrorTest extends PlayerHost {

	@Test
	public void aPlayerErrorIsShownAndTheServersNextSongPlays() {
		MainActivity activity = signedIn("staff@shop.example", "staff123");
		assertTrue(idleUntil(PlayerHost::allDownloaded, 30000));
		SongQueueDO failing = queue().get(0);
		long second = queue().get(1).getId();
		// The first song's media stops 3 s in with "server died" (extra: an I/O error).
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(20000, 100);
			if (source.equals(DataSource.toDataSource(failing.getFilePath()))) {
				info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO);
			}
			return info;
		});
		activity.findViewById(R.id.play_btn).performClick();
		assertEquals(failing.getId(), playsOtherThan(null, 20000).getId());
		MediaPlayer player = MediaPlayerController.getInstance().getCurrentMediaPlayer();
		// Counted after the first song starts, so only the record caused by the error is checked.
		int before = plays(201).size();

		assertEquals(second, playsOtherThan(failing, 20000).getId());
		assertTrue(ShadowToast.showedToast("MEDIA ERROR SERVER DIED " + MediaPlayer.MEDIA_ERROR_IO));
		// Playback goes on in a new MediaPlayer, not the one that failed.
		assertNotSame(player, MediaPlayerController.getInstance().getCurrentMediaPlayer());
		// The app asked the server for its next song, which counts the failed one as played.
		List<Map<String, Object>> plays = plays(201);
		assertEquals(before + 1, plays.size());
		assertEquals(failing.getId(), id(plays.get(before).get("song_id")));
		assertEquals(second, id(device(201).get("current_song_id")));
		// Four seconds on, the second song is still playing rather than stopping or failing again.
		idle(4000);
		assertTrue(playing());
		assertEquals(second, current().getId());
	}

	@Test
	public void offlineAPlayerErrorIsShownAndTheNextDownloadedSongPlays() {
		MainActivity activity = signedIn("staff@shop.example", "staff123");
		assertTrue(idleUntil(PlayerHost::allDownloaded, 30000));
		SongQueueDO failing = queue().get(0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(20000, 100);
			if (source.equals(DataSource.toDataSource(failing.getFilePath()))) {
				info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO);
			}
			return info;
		});
		network(false);
		// With no network and no server, the next song can only come from the downloaded queue.
		server.stop();
		activity.findViewById(R.id.play_btn).performClick();
		assertEquals(failing.getId(), playsOtherThan(null, 10000).getId());

		// Only asserts another song, since offline the app chooses among its own downloads.
		assertNotEquals(failing.getId(), playsOtherThan(failing, 20000).getId());
		assertTrue(ShadowToast.showedToast("MEDIA ERROR SERVER DIED " + MediaPlayer.MEDIA_ERROR_IO));
	}
}
