/*
 * Serves one 300000-byte body from a local HttpServer in three ways, points a song queue at it and
 * at a closed port, then waits until every song is settled and checks each song's error code and
 * file bytes. A second test launches with no network and expects FileDownloaderManager to show a
 * retry dialog.
 */
package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.filedownload.FileDownloaderManager;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.songqueue.SongQueueController;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Issue 8, item 5: a download that fails before any header (connection refused) or whose reply has
 * no Content-Length leaves FileDownloader's total size at 0; the download chain must go on. A reply
 * cut short is fetched again and a file left from an earlier try is replaced, not appended to.
 */
public class DownloadFailureTest extends PlayerHost {

	@Test
	public void songsThatFailBeforeTheirHeadersOrComeWithoutALengthDoNotStopTheDownloads() throws Exception {
		// A constant fill means a short, doubled or appended file fails the exact byte comparison.
		byte[] audio = new byte[300000];
		Arrays.fill(audio, (byte) 7);
		HttpServer songs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (String path : new String[] {"/unsized", "/sized"}) {
			songs.createContext(path, exchange -> {
				// With the JDK HttpServer a length of 0 sends the body chunked, so "/unsized"
				// carries no Content-Length.
				exchange.sendResponseHeaders(200, path.equals("/sized") ? audio.length : 0);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(audio);
				}
			});
		}
		AtomicInteger shortReplies = new AtomicInteger();
		songs.createContext("/short", exchange -> {
			// The first reply ends halfway through its announced length.
			exchange.sendResponseHeaders(200, audio.length);
			OutputStream out = exchange.getResponseBody();
			// getAndIncrement returns 0 only on the first call, so that reply carries 150000 bytes
			// and every later one the full body.
			out.write(audio, 0, shortReplies.getAndIncrement() == 0 ? audio.length / 2 : audio.length);
			// Closing after fewer bytes than announced ends the reply short.
			exchange.close();
		});
		songs.start();
		int closedPort;
		// Binds a free port and closes it at once, so nothing listens there and connecting is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try {
			MainActivity activity = signedIn("owner@cafe.example", "sunrise1");
			// The signed-in user's own queue is downloaded first, so only the four added songs are
			// still pending.
			assertTrue(idleUntil(PlayerHost::allDownloaded, 30000));
			// A three-byte file left at song 903's path; the later exact match proves it is
			// replaced, since appending would give 300003 bytes.
			Files.write(new File(activity.getFilesDir(), "MoodMixSongs/903.mp3").toPath(), new byte[] {1, 2, 3});

			// A song_queue reply naming three more songs, handed over as ApiHandler does.
			String base = "http://127.0.0.1:" + songs.getAddress().getPort();
			SongQueueController.getInstance().updateView("[" + song(901, base + "/unsized") + ","
					+ song(902, "http://127.0.0.1:" + closedPort + "/refused") + "," + song(903, base + "/sized") + "," + song(904, base + "/short") + "]",
					"song_queue", false, "");
			assertTrue(idleUntil(PlayerHost::allDownloaded, 30000));
		} finally {
			// In finally so the server is stopped even when a wait fails.
			songs.stop(0);
		}
		// Despite the missing length, song 901 ends with code 0 and the whole body.
		assertEquals(0, find(901).getErrorCode());
		assertArrayEquals(audio, Files.readAllBytes(new File(find(901).getFilePath()).toPath()));
		// The player skips a song stored with 403.
		assertEquals(403, find(902).getErrorCode());
		assertEquals(0, find(903).getErrorCode());
		assertArrayEquals(audio, Files.readAllBytes(new File(find(903).getFilePath()).toPath()));
		// Song 904 holds the full body, which only the second fetch sent.
		assertArrayEquals(audio, Files.readAllBytes(new File(find(904).getFilePath()).toPath()));
	}

	@Test
	public void withoutANetworkTheDownloadManagerOffersARetry() {
		StandInApp.launch();
		network(false);
		// The constructor starts the download; with the network off it asks to retry instead.
		new FileDownloaderManager(MainActivity.getInstance(), "http://127.0.0.1:" + StandInApp.PORT + "/audio/1001.wav", "1001");
		idle(300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals(dialog.getContext().getString(R.string.no_internet_access_tryagain), shadowOf(dialog).getMessage().toString());
	}

	private static String song(long id, String url) {
		return "{\"id\":" + id + ",\"title\":\"Song " + id + "\",\"duration\":20000,\"custom_url\":\"" + url + "\",\"genre_id\":\"1\",\"rating\":\"neutral\"}";
	}

	private static SongQueueDO find(long id) {
		// get() throws when the id is not in the queue, failing the test.
		return queue().stream().filter(song -> song.getId() == id).findFirst().get();
	}
}
