package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.model.SongQueueDO;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * A song downloaded before the network went plays offline and is liked. When the network is back,
 * NetworkChangeReceiver resends the rating at once; the play goes up (song_plays) when the song
 * ends, as the player runs until then, and a fresh queue follows.
 */
public class OfflinePlaysTest extends PlayerHost {

	@Test
	public void offlinePlaysAndRatingsReachTheServerWhenTheNetworkIsBack() throws Exception {
		songsLast(8000);
		MainActivity activity = signedIn("staff@shop.example", "staff123");
		assertTrue(idleUntil(PlayerHost::allDownloaded, 30000));
		int before = plays(201).size();

		network(false);
		server.stop();
		activity.findViewById(R.id.play_btn).performClick();
		SongQueueDO offline = playsOtherThan(null, 10000);
		activity.findViewById(R.id.like_btn).performClick();
		idle(300);

		server.listen(StandInApp.PORT);
		network(true);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(idleUntil(() -> rows("ratings", "song_id", offline.getId()).stream()
				.anyMatch(rating -> id(rating.get("user_id")) == 2 && "like".equals(rating.get("rating"))), 3000));
		assertEquals(offline.getId(), current().getId());
		assertEquals(before, plays(201).size());

		SongQueueDO next = playsOtherThan(offline, 20000);
		List<Map<String, Object>> plays = plays(201);
		assertEquals(before + 1, plays.size());
		assertEquals(offline.getId(), id(plays.get(before).get("song_id")));
		assertEquals("like", plays.get(before).get("rating"));
		Map<String, Object> device = device(201);
		assertEquals(next.getId(), id(device.get("current_song_id")));
		assertEquals(((List<?>) device.get("queue")).get(0), queue().get(1).getId());
	}

	/**
	 * The second song of device 201's queue (1010) fails on the server (a negative duration gives no
	 * WAV but a 500) and is stored with that code; offline the first song neither fades into it nor
	 * is followed by it.
	 */
	@Test
	public void offlineASongWhoseDownloadFailedIsPassedOver() {
		server.list("songs").stream().filter(song -> id(song.get("id")) == 1010).findFirst().get().put("duration", -1);
		MainActivity activity = signedIn("staff@shop.example", "staff123");
		assertTrue(idleUntil(PlayerHost::allDownloaded, 30000));
		assertEquals(500, queue().get(1).getErrorCode());
		long third = queue().get(2).getId();

		network(false);
		server.stop();
		activity.findViewById(R.id.play_btn).performClick();
		SongQueueDO first = playsOtherThan(null, 10000);
		assertTrue(endsWithoutFade(first, 40000));
		assertEquals(third, playsOtherThan(first, 10000).getId());
	}
}
