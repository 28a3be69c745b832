package com.alsavia.moodmix.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.songqueue.SongQueueController;

import java.util.Map;

import standin.StandInServer;

/** Steps of the player screen shared by this package's tests. */
final class Player {

	private Player() {
	}

	/** Signs in on an activity already started, until the player holds its song queue. */
	static MainActivity signIn(MainActivity activity, String email, String password) {
		StandInApp.signIn(activity, email, password);
		assertTrue(StandInApp.idleUntil(() -> SongQueueController.getInstance().getSongQueueDOsArrayList() != null
				&& SongQueueController.getInstance().getSongQueueDOsArrayList().size() > 0, 30000));
		return activity;
	}

	/** Presses Play and waits until a song plays with its like and block buttons enabled. */
	static void play(MainActivity activity) {
		activity.findViewById(R.id.play_btn).performClick();
		assertTrue(StandInApp.idleUntil(() -> SongQueueController.getInstance().getCurrentPlayingSongDO() != null
				&& activity.findViewById(R.id.like_btn).isEnabled(), 30000));
	}

	/** The drawable resource an ImageView shows. */
	static int icon(MainActivity activity, int viewId) {
		return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	/** The drawable resource a button shows as its background (the play button). */
	static int background(MainActivity activity, int viewId) {
		return shadowOf(activity.findViewById(viewId).getBackground()).getCreatedFromResId();
	}

	/** The user's stored rating of a song on the server, or null. */
	static String rating(StandInServer server, long userId, long songId) {
		synchronized (server) {
			for (Map<String, Object> rating : server.list("ratings")) {
				if (((Number) rating.get("user_id")).longValue() == userId && ((Number) rating.get("song_id")).longValue() == songId) {
					return String.valueOf(rating.get("rating"));
				}
			}
		}
		return null;
	}

	/** A value of an entry of the server's store, read while the server holds its lock. */
	static Object read(StandInServer server, Map<String, Object> entry, String key) {
		synchronized (server) {
			return entry.get(key);
		}
	}

	/** A device of the server's store. */
	static Map<String, Object> device(StandInServer server, long id) {
		synchronized (server) {
			for (Map<String, Object> device : server.list("devices")) {
				if (((Number) device.get("id")).longValue() == id) {
					return device;
				}
			}
		}
		throw new AssertionError("no device " + id);
	}
}
