package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.model.SongQueueDO;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The shop's staff user on a slow line: the app talks to the stand-in server through a proxy that
 * holds the first song's file after its first fifth until the test lets the rest through. The
 * player knows a song as long as the part of its WAV on disk when the file is opened.
 */
public class PartialReloadTest extends PlayerHost {

	private final CountDownLatch rest = new CountDownLatch(1);
	private HttpServer proxy;
	private String direct;

	@Before
	public void throughTheSlowProxy() throws IOException {
		proxy = slowFirstSong(rest);
		direct = MixApplication.APP_URL;
		MixApplication.APP_URL = "http://127.0.0.1:" + proxy.getAddress().getPort();
	}

	@After
	public void direct() {
		rest.countDown();
		MixApplication.APP_URL = direct;
		proxy.stop(0);
	}

	@Test
	public void aSongStartedAtAFifthIsReopenedAtItsPositionOnceTheRestIsIn() throws Exception {
		MainActivity activity = signedIn("staff@shop.example", "staff123");
		activity.findViewById(R.id.play_btn).performClick();
		SongQueueDO song = playsOtherThan(null, 20000);
		assertFalse(song.isDownloaded());
		assertEquals(20, song.getDownloadPercentage());
		MediaPlayer partial = player();
		assertEquals(song.getDuration() / 5, partial.getDuration(), 10);
		assertTrue(idleUntil(() -> partial.getCurrentPosition() >= 500, 3000));
		int position = partial.getCurrentPosition();

		// The rest comes in while the app's main thread stands still.
		rest.countDown();
		long end = System.currentTimeMillis() + 10000;
		while (!song.isDownloaded() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(song.isDownloaded());
		// At its next one-second check the app opens the whole file in a new player where the song was.
		long[] reload = new long[2];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			reload[0] = partial.getCurrentPosition();
			reload[1] = SystemClock.uptimeMillis();
		});
		assertTrue(idleUntil(() -> player().getDuration() == song.getDuration(), 3000));
		MediaPlayer whole = player();
		assertTrue(whole.isPlaying());
		// It goes on from where the first player was when it was made (less the 100 ms the player takes to prepare).
		assertEquals(reload[0], whole.getCurrentPosition() - (SystemClock.uptimeMillis() - reload[1]), 150);
		assertTrue(reload[0] > position);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(partial).getState());
		assertEquals(song.getId(), current().getId());
		assertEquals(DataSource.toDataSource(song.getFilePath()), shadowOf(whole).getDataSource());
	}

	@Test
	public void aReopeningThatFailsLeavesNoPlayerBehind() throws Exception {
		signedIn("staff@shop.example", "staff123").findViewById(R.id.play_btn).performClick();
		SongQueueDO song = playsOtherThan(null, 20000);
		MediaPlayer partial = player();
		// From now on the song's file can't be opened; the app keeps trying once a second.
		ShadowMediaPlayer.addException(DataSource.toDataSource(song.getFilePath()), new IOException("unreadable"));
		List<MediaPlayer> made = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		assertTrue(idleUntil(() -> !made.isEmpty(), 3000));
		assertTrue(partial.isPlaying());
		for (MediaPlayer player : made) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	private static MediaPlayer player() {
		return MediaPlayerController.getInstance().getCurrentMediaPlayer();
	}

	/**
	 * Passes every request on to the stand-in server and its replies back, with its own address in
	 * the songs' links; the first song file it passes stops after a fifth until rest is counted down.
	 */
	private static HttpServer slowFirstSong(CountDownLatch rest) throws IOException {
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String server = "http://127.0.0.1:" + StandInApp.PORT;
		AtomicBoolean held = new AtomicBoolean();
		proxy.createContext("/", exchange -> {
			HttpURLConnection to = (HttpURLConnection) new URL(server + exchange.getRequestURI()).openConnection();
			to.setRequestMethod(exchange.getRequestMethod());
			exchange.getRequestHeaders().forEach((name, values) -> to.setRequestProperty(name, values.get(0)));
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (body.length > 0) {
				to.setDoOutput(true);
				try (OutputStream out = to.getOutputStream()) {
					out.write(body);
				}
			}
			int code = to.getResponseCode();
			byte[] reply;
			try (InputStream in = code >= 400 ? to.getErrorStream() : to.getInputStream()) {
				reply = in == null ? new byte[0] : in.readAllBytes();
			}
			if (to.getContentType().startsWith("application/json")) {
				String here = "http://127.0.0.1:" + proxy.getAddress().getPort();
				reply = new String(reply, StandardCharsets.UTF_8).replace(server, here).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", to.getContentType());
			exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				int first = 0;
				if (exchange.getRequestURI().getPath().startsWith("/audio/") && held.compareAndSet(false, true)) {
					first = reply.length / 5 + 1;
					out.write(reply, 0, first);
					out.flush();
					rest.await(60, TimeUnit.SECONDS);
				}
				out.write(reply, first, reply.length - first);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		proxy.setExecutor(Executors.newCachedThreadPool());
		proxy.start();
		return proxy;
	}
}
