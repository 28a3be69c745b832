/*
 * Checks that the rivet categories request is asked for again after it fails, and that it is not
 * followed by a volume update to the Profusion device. The server's news_categories list is
 * replaced with one whose iterator throws on its first two uses, so the first two answers fail.
 * The test waits for four categories in LocalModel and checks their ids and names and the interval
 * labels and seconds. It also checks that device 301's volume stays at 70.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.RivetCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Rivet (news) categories, fetched for a user offered elements ("rivet_categories"). */
@RunWith(RobolectricTestRunner.class)
public class RivetCategoriesTest extends StandInTest {

	/** Issue 8 item 4: a failed request was followed by a volume update instead of a new request. */
	@Test
	public void failedCategoriesAreAskedForAgainAndNoVolumeReachesTheProfusionPlayer() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		synchronized (server) {
			// the server drops the connection the first two times it answers with the categories
			server.store.put("news_categories", new ArrayList<Object>(server.list("news_categories")) {
				int drops = 2;

				@Override
				public Iterator<Object> iterator() {
					// drops is tested and then decremented, so the first two iterations throw and
					// the third and later ones go through.
					if (drops-- > 0) {
						throw new IllegalStateException("connection dropped");
					}
					return super.iterator();
				}
			});
		}
		StandInApp.signedIn("venue@hall.example", "venue123");
		// Four entries, with a none entry of id -1 first, as the names check below shows.
		assertTrue(StandInApp.idleUntil(() -> LocalModel.getInstance().getRivetCategories().size() == 4, 10000));

		List<String> names = new ArrayList<>();
		for (RivetCategory category : LocalModel.getInstance().getRivetCategories()) {
			names.add(category.getId() + " " + category.getName());
		}
		assertEquals(Arrays.asList("-1 - None -", "1 Headlines", "2 Business", "3 Weather"), names);
		assertEquals(Arrays.asList("10 min", "15 min", "30 min", "1 hour"), LocalModel.getInstance().getRivetIntervals());
		// The seconds list has a leading 0 for none, so each label's seconds sit one place on: 10
		// min is 600.
		assertEquals(Arrays.asList("0", "600", "900", "1800", "3600"), LocalModel.getInstance().getRivetIntervalsInSeconds());
		// A second of idle gives a stray volume update time to reach the server before the check.
		StandInApp.idle(1000);
		assertEquals(70L, Player.device(server, 301).get("volume"));
	}
}
