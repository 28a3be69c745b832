/*
 * For the owner, waits until every queued song is downloaded, then checks that each file sits at
 * MoodMixSongs/<id>.mp3 under the app's files dir. Each stored file must have no error code, 100
 * percent progress, and the same bytes the server serves at the song's custom URL.
 */
package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.filedownload.SongsManager;
import com.alsavia.moodmix.model.SongQueueDO;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SongDownloadTest extends PlayerHost {

	@Test
	public void theQueuedSongsAreDownloadedIntoLocalFiles() throws Exception {
		MainActivity activity = signedIn("owner@cafe.example", "sunrise1");
		assertTrue(idleUntil(PlayerHost::allDownloaded, 30000));

		for (SongQueueDO song : queue()) {
			// The expected path is built independently of the app, so a change to the naming or
			// folder fails the equality below.
			File file = new File(activity.getFilesDir(), "MoodMixSongs/" + song.getId() + ".mp3");
			assertEquals(file.getPath(), song.getFilePath());
			assertEquals(0, song.getErrorCode());
			assertEquals(100, song.getDownloadPercentage());
			// The URL is fetched again here and compared byte for byte with the file on disk.
			try (InputStream served = new URL(song.getCustom_url()).openStream()) {
				assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
			}
		}
		// The folder's song list reads the same each time it is asked for.
		SongsManager files = new SongsManager();
		// Comparing a copy of the first result with a second call shows that the order is stable
		// between calls.
		assertEquals(new ArrayList<>(files.getPlayList()), files.getPlayList());
		// The app asks for the next 5 songs of the device's queue.
		assertEquals(((List<?>) device(101).get("queue")).subList(0, 5), queuedIds());
	}
}
