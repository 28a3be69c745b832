/*
 * Checks that playing with logging on writes the player's log file under Logger.FILE_PATH and that
 * the uploader sends it to the server zipped, for device 101. The test reads the file once and
 * waits until the server's logs list has an entry. It then unzips the uploaded entries in store
 * order and checks that their joined text is a prefix of the file it read.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.utility.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The player's log file (Logger, while the device's logging is on) and its upload (UploadFileToServer). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLog.class)
public class LogUploadTest extends StandInTest {

	@Test
	public void thePlayersLogIsWrittenWhileLoggingIsOnAndUploadedZipped() throws Exception {
		MainActivity activity = StandInApp.signedIn("owner@cafe.example", "sunrise1");
		Player.play(activity);
		File log = new File(Logger.FILE_PATH, "owner@cafe.example.txt");
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The log text is passed as the failure message, so a failing run prints the whole log.
		assertTrue(text, text.contains(" [Song Queue]: [SongQueueController] [playSong]"));

		// the uploader that the first line started sends the log as it was then, zipped, for device 101
		assertTrue(StandInApp.idleUntil(() -> !uploaded().isEmpty(), 10000));
		// startsWith, not equals: the upload holds the log as it stood earlier, so it may lack
		// lines written later.
		assertTrue(text.startsWith(uploaded()));
	}

	/** The uploaded logs of device 101, unzipped. */
	private String uploaded() {
		StringBuilder text = new StringBuilder();
		synchronized (server) {
			for (Map<String, Object> entry : server.list("logs")) {
				// Each stored log entry must belong to device 101; an entry of any other device
				// fails the test here.
				assertEquals(101L, entry.get("device_id"));
				// The zip bytes are kept apart from the entry, keyed by its id; the id may be any
				// Number, hence longValue.
				byte[] zip = server.logFiles.get(((Number) entry.get("id")).longValue());
				try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
					// Only the first entry of each zip is read, and its name must be the signed-in
					// email with .txt.
					ZipEntry file = in.getNextEntry();
					assertEquals("owner@cafe.example.txt", file.getName());
					text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				} catch (IOException e) {
					// Rethrown unchecked so uploaded() declares no checked exception and can be
					// called from the polling lambda.
					throw new UncheckedIOException(e);
				}
			}
		}
		return text.toString();
	}
}
