/*
 * Checks that a pending rating survives a sign-out and sign-in. After logging out and back in on a
 * relaunched activity, a like refused by the server must be kept in
 * LikeDislikeController.likeDisLikeHashMap under its song id. A connectivity broadcast, sent after
 * the password is restored, must resend it and leave the map empty. The map is static, so its
 * state carries across both activities.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.alsavia.moodmix.LikeDislikeController;
import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.songqueue.SongQueueController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A rating whose request fails waits for the resend (LikeDislikeController.likeDisLikeHashMap). */
@RunWith(RobolectricTestRunner.class)
public class PendingRatingTest extends StandInTest {

	/** Issue 8 item 2: sign-out cleared the pending ratings by nulling their map. */
	@Test
	public void afterSignOutAndInAFailedRatingWaitsAndIsResentWhenTheNetworkReturns() {
		MainActivity first = StandInApp.signedIn("owner@cafe.example", "sunrise1");
		first.findViewById(R.id.slide_btn).performClick();
		first.findViewById(R.id.slide_menu_label_logout).performClick();
		// Logout starts a new MainActivity; Robolectric does not launch it, so its intent is taken
		// from the shadow and the activity is built by hand.
		Intent relaunch = shadowOf(first).getNextStartedActivity();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
		StandInApp.idle(500);
		Player.signIn(activity, "owner@cafe.example", "sunrise1");
		Player.play(activity);
		// The song id keys both the pending map and the server-side rating lookup.
		long songId = SongQueueController.getInstance().getCurrentPlayingSongDO().getId();

		// the server refuses the rating: it no longer knows the stored password
		Map<String, Object> owner;
		synchronized (server) {
			owner = server.list("users").get(0);
			// The owner map is kept so that the same entry can be changed back below.
			owner.put("password", "changed1");
		}
		activity.findViewById(R.id.like_btn).performClick();
		// The null check comes first because the map may not exist when polling starts.
		assertTrue(StandInApp.idleUntil(() -> LikeDislikeController.likeDisLikeHashMap != null
				&& LikeDislikeController.likeDisLikeHashMap.containsKey(songId), 10000));
		assertEquals("like", LikeDislikeController.likeDisLikeHashMap.get(songId).getRating());
		// A null from Player.rating means the server holds no rating row for user 1 and this song.
		assertEquals(null, Player.rating(server, 1, songId));

		synchronized (server) {
			owner.put("password", "sunrise1");
		}
		// A CONNECTIVITY_ACTION broadcast is all it takes to set off the resend; no real network
		// change happens under Robolectric.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(StandInApp.idleUntil(() -> "like".equals(Player.rating(server, 1, songId)), 10000));
		// A rating that is sent leaves the map, so the map ends empty rather than null.
		assertTrue(LikeDislikeController.likeDisLikeHashMap.isEmpty());
	}
}
