/*
 * Checks how the player follows the server's log settings for device 101. After sign-in the player
 * sends the device's detail and stores the settings it gets back, with logging on. Playing then
 * writes a log file and sets up an uploader. Then the server's entry is switched to logging off
 * with file deletion. Advancing the main looper 15 minutes makes the player fetch again, turn
 * logging off, delete the log folder and drop the uploader. The DeviceLog shadow is needed so that
 * Logger's file copy is made at all.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.utility.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/** The device's log settings ("loggingdetail"): asked for after sign-in and every 15 minutes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLog.class)
public class LogSettingsTest extends StandInTest {

	@Test
	public void theServersLogSettingsAreFollowedAndLaterOnesStopAndClearTheLog() {
		MainActivity activity = StandInApp.signedIn("owner@cafe.example", "sunrise1");
		// The map is the server's live entry, so later puts change what the player reads on its
		// next request.
		Map<String, Object> device = Player.device(server, 101);
		// the player tells the log host which device it is, and takes its settings
		assertTrue(StandInApp.idleUntil(() -> LocalModel.getInstance().getLoggingAttribute() != null, 10000));
		synchronized (server) {
			@SuppressWarnings("unchecked")
			Map<String, Object> detail = (Map<String, Object>) device.get("detail");
			// The expected value is 101L, so the stored id must be a Long; an Integer 101 would
			// not be equal.
			assertEquals(101L, detail.get("device_id"));
			assertEquals("owner@cafe.example", detail.get("email"));
			assertEquals("Cafe Front", detail.get("player_name"));
		}
		assertTrue(LocalModel.getInstance().getLoggingAttribute().getDevice().isLog_enabled());
		Player.play(activity);
		// Playing writes through Logger, so with logging on a file named after the signed-in email
		// exists.
		assertTrue(new File(Logger.FILE_PATH, "owner@cafe.example.txt").isFile());
		assertNotNull(LocalModel.getInstance().getUploadFileToServer());

		// the server turns logging off and asks for the files to go; the player asks again 15 minutes on
		synchronized (server) {
			@SuppressWarnings("unchecked")
			Map<String, Object> logging = (Map<String, Object>) device.get("logging");
			logging.put("log_enabled", false);
			logging.put("delete_file", true);
		}
		activity.findViewById(R.id.play_btn).performClick();
		// idleFor advances Robolectric's main-looper clock by 15 minutes, running the delayed
		// re-fetch without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertTrue(StandInApp.idleUntil(() -> !LocalModel.getInstance().getLoggingAttribute().getDevice().isLog_enabled(), 10000));
		// The folder at Logger.FILE_PATH, not only the file, is gone once delete_file is honoured.
		assertFalse(new File(Logger.FILE_PATH).exists());
		// The uploader held by LocalModel is set back to null as well.
		assertEquals(null, LocalModel.getInstance().getUploadFileToServer());
	}
}
