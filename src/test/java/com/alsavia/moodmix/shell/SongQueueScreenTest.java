/*
 * Opens the song-queue status screen after sign-in, checks that it lists the signed-in device's
 * queue as the server holds it, then toggles the cross-fade setting with its check box and submit
 * button. Each row is the 1-based position, "> ", the song id and the song's title in brackets,
 * looked up in the server's songs. The cross-fade state is read from the static flag in
 * MediaPlayerController and from the toast the submit shows.
 */
package com.alsavia.moodmix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.songqueue.SongQueueStatusTempActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SongQueueScreenTest extends StandInTest {

	@Test
	public void theDebugScreenShowsTheQueueAndTheCrossFadeSetting() {
		Shell.signedIn("owner@cafe.example", "sunrise1");
		// Built with no intent; the sign-in above gives the screen a device and a queue to show.
		SongQueueStatusTempActivity screen = Robolectric.buildActivity(SongQueueStatusTempActivity.class).setup().get();
		ListView queue = (ListView) screen.findViewById(R.id.songQueueListView);
		// The screen refreshes once a second.
		assertTrue(StandInApp.idleUntil(() -> queue.getAdapter() != null, 3000));
		List<Object> serverQueue;
		synchronized (server) {
			// device takes no lock of its own, so it is called inside this block and the queue
			// copied before the lock is released; the rows are compared with this copy.
			serverQueue = new ArrayList<>((List<?>) device(101).get("queue"));
		}
		assertTrue(queue.getAdapter().getCount() > 0);
		for (int i = 0; i < queue.getAdapter().getCount(); i++) {
			// Row i shows queue entry i, e.g. a first song with id 5 titled "Dawn" reads "1> 5
			// (Dawn)".
			String id = String.valueOf(serverQueue.get(i));
			assertEquals((i + 1) + "> " + id + " (" + title(id) + ")",
					((TextView) queue.getAdapter().getView(i, null, queue)).getText().toString());
		}

		// Cross-fading is on at start and shows its seconds; unticked and submitted it goes off.
		CheckBox crossFade = (CheckBox) screen.findViewById(R.id.crossFaddingCheckBox);
		assertTrue(crossFade.isChecked());
		// The duration field shows 7 seconds, which the enabled toast repeats.
		assertEquals("7", ((EditText) screen.findViewById(R.id.crossFadeDuration)).getText().toString());
		// The click unticks the box and submit applies it; the second click and submit turn it
		// back on with the same 7 seconds.
		crossFade.performClick();
		screen.findViewById(R.id.submitCrossfadingSettings).performClick();
		assertFalse(MediaPlayerController.crossFadeEnabled);
		assertEquals("CrossFadding Disabled", ShadowToast.getTextOfLatestToast());
		crossFade.performClick();
		screen.findViewById(R.id.submitCrossfadingSettings).performClick();
		assertTrue(MediaPlayerController.crossFadeEnabled);
		assertEquals("CrossFadding Enabled and Set to 7 second", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the server's own map, or null if no device has the id; the caller must hold the
	 * server lock.
	 */
	private Map<String, Object> device(long id) {
		for (Map<String, Object> device : server.list("devices")) {
			if (((Number) device.get("id")).longValue() == id) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Compares string forms, so a numeric song id matches the id string taken from the queue;
	 * returns null when no song matches.
	 */
	private String title(String songId) {
		synchronized (server) {
			for (Map<String, Object> song : server.list("songs")) {
				if (String.valueOf(song.get("id")).equals(songId)) {
					return (String) song.get("title");
				}
			}
		}
		return null;
	}
}
