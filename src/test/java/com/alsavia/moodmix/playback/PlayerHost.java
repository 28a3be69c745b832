package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.songqueue.SongQueueController;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The stand-in server around each test, and what the user and the server see. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerHost extends StandInTest {

	static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		return StandInApp.idleUntil(condition, timeoutMillis);
	}

	static void idle(long millis) {
		StandInApp.idle(millis);
	}

	/** Robolectric's MediaPlayer takes every song to last this long. */
	static void songsLast(int millis) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 100));
	}

	static MainActivity signedIn(String email, String password) {
		return StandInApp.signedIn(email, password);
	}

	static boolean allDownloaded() {
		return queue().stream().allMatch(SongQueueDO::isDownloaded);
	}

	static List<SongQueueDO> queue() {
		List<SongQueueDO> queue = SongQueueController.getInstance().getSongQueueDOsArrayList();
		return queue == null ? new ArrayList<>() : queue;
	}

	static List<Long> queuedIds() {
		List<Long> ids = new ArrayList<>();
		queue().forEach(song -> ids.add(song.getId()));
		return ids;
	}

	static SongQueueDO current() {
		return SongQueueController.getInstance().getCurrentPlayingSongDO();
	}

	static boolean playing() {
		return MediaPlayerController.getInstance().isPlaying();
	}

	/** Waits until a song other than the given one (null: any) plays, and returns it. */
	static SongQueueDO playsOtherThan(SongQueueDO before, long timeoutMillis) {
		assertTrue("no new song plays", idleUntil(() -> playing() && current() != null
				&& (before == null || current().getId() != before.getId()), timeoutMillis));
		return current();
	}

	/** Waits until a song other than the given one plays; true when no second player faded in before that. */
	static boolean endsWithoutFade(SongQueueDO song, long timeoutMillis) {
		boolean[] faded = {false};
		assertTrue(idleUntil(() -> {
			faded[0] |= MediaPlayerController.getInstance().getNextMediaPlayer() != null;
			return current().getId() != song.getId();
		}, timeoutMillis));
		return !faded[0];
	}

	static String text(android.view.View view) {
		return ((TextView) view).getText().toString();
	}

	/** The rows of one of the server's lists whose key is the id, copied under its lock. */
	List<Map<String, Object>> rows(String list, String key, long id) {
		List<Map<String, Object>> rows = new ArrayList<>();
		synchronized (server) {
			for (Map<String, Object> row : server.list(list)) {
				if (id(row.get(key)) == id) {
					Map<String, Object> copy = new HashMap<>(row);
					if (row.get("queue") != null) {
						copy.put("queue", new ArrayList<>((List<?>) row.get("queue")));
					}
					rows.add(copy);
				}
			}
		}
		return rows;
	}

	Map<String, Object> device(long id) {
		return rows("devices", "id", id).get(0);
	}

	/** Oldest first. */
	List<Map<String, Object>> plays(long deviceId) {
		return rows("plays", "device_id", deviceId);
	}

	static long id(Object number) {
		return ((Number) number).longValue();
	}

	/** What the phone reports about its mobile data, the network the app's checks read. */
	static void network(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(manager).setActiveNetworkInfo(mobile);
	}
}
