package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.songqueue.SongQueueController;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Issue 8, item 5: a download that fails before any header (connection refused) or whose reply has
 * no Content-Length leaves FileDownloader's total size at 0; the download chain must go on.
 */
public class DownloadFailureTest extends PlayerHost {

	@Test
	public void songsThatFailBeforeTheirHeadersOrComeWithoutALengthDoNotStopTheDownloads() throws Exception {
		byte[] audio = new byte[300000];
		Arrays.fill(audio, (byte) 7);
		HttpServer songs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (String path : new String[] {"/unsized", "/sized"}) {
			songs.createContext(path, exchange -> {
				exchange.sendResponseHeaders(200, path.equals("/sized") ? audio.length : 0);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(audio);
				}
			});
		}
		songs.start();
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try {
			signedIn("owner@cafe.example", "sunrise1");
			assertTrue(idleUntil(PlayerHost::allDownloaded, 30000));

			// A song_queue reply naming three more songs, handed over as ApiHandler does.
			String base = "http://127.0.0.1:" + songs.getAddress().getPort();
			SongQueueController.getInstance().updateView("[" + song(901, base + "/unsized") + ","
					+ song(902, "http://127.0.0.1:" + closedPort + "/refused") + "," + song(903, base + "/sized") + "]",
					"song_queue", false, "");
			assertTrue(idleUntil(PlayerHost::allDownloaded, 30000));
		} finally {
			songs.stop(0);
		}
		assertEquals(0, find(901).getErrorCode());
		assertArrayEquals(audio, Files.readAllBytes(new File(find(901).getFilePath()).toPath()));
		// The player skips a song stored with 403.
		assertEquals(403, find(902).getErrorCode());
		assertEquals(0, find(903).getErrorCode());
		assertArrayEquals(audio, Files.readAllBytes(new File(find(903).getFilePath()).toPath()));
	}

	private static String song(long id, String url) {
		return "{\"id\":" + id + ",\"title\":\"Song " + id + "\",\"duration\":20000,\"custom_url\":\"" + url + "\",\"genre_id\":\"1\",\"rating\":\"neutral\"}";
	}

	private static SongQueueDO find(long id) {
		return queue().stream().filter(song -> song.getId() == id).findFirst().get();
	}
}
