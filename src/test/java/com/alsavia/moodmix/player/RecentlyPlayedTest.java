/*
 * Checks the recently played list on the player screen. Rows show the device's plays, latest
 * first, with each song's rating icons. A row's heart and block buttons store like, dislike or
 * neutral on the server for user 1 and swap the icons. A rating refused after a password change
 * shows the server's message as a toast, and the stored rating stays as it was. The row helper
 * idles and repopulates the ListView before each lookup, so each call reads the adapter's current
 * views.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The recently played list (R.id.playlistsListone): each row's heart and block rate its song. */
@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayedTest extends StandInTest {

	@Test
	public void rowButtonsRateTheirSongOnTheServerAndARefusalIsShown() {
		MainActivity activity = StandInApp.signedIn("owner@cafe.example", "sunrise1");
		ListView list = activity.findViewById(R.id.playlistsListone);
		// the device's plays, the latest first: Paper Boats (liked), then Blue Corner
		assertEquals("Paper Boats", title(list, 0));
		assertEquals("Blue Corner", title(list, 1));
		assertEquals(R.drawable.iconlikeactive, icon(list, 0, R.id.heart));

		row(list, 1).findViewById(R.id.heart).performClick();
		// Row 1 is song 1001 and row 0 is song 1004; the heart of row 1 stores a like for 1001.
		assertTrue(StandInApp.idleUntil(() -> "like".equals(Player.rating(server, 1, 1001)), 10000));
		assertEquals(R.drawable.iconlikeactive, icon(list, 1, R.id.heart));

		row(list, 0).findViewById(R.id.block).performClick();
		assertTrue(StandInApp.idleUntil(() -> "dislike".equals(Player.rating(server, 1, 1004)), 10000));
		assertEquals(R.drawable.iconblockactive, icon(list, 0, R.id.block));
		// Blocking the liked song clears its heart.
		assertEquals(R.drawable.iconlike, icon(list, 0, R.id.heart));
		// block on a blocked song takes it back to neutral
		row(list, 0).findViewById(R.id.block).performClick();
		assertTrue(StandInApp.idleUntil(() -> "neutral".equals(Player.rating(server, 1, 1004)), 10000));
		assertEquals(R.drawable.iconblock, icon(list, 0, R.id.block));

		// a rating the server refuses is told to the user
		synchronized (server) {
			// The test relies on the first user in the store being user 1, the signed-in owner.
			server.list("users").get(0).put("password", "changed1");
		}
		// The toast record is cleared so that the check below only sees a toast from this press.
		ShadowToast.reset();
		row(list, 1).findViewById(R.id.heart).performClick();
		assertTrue(StandInApp.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals("You need to sign in before continuing.", ShadowToast.getTextOfLatestToast());
		// The refused press leaves the earlier like of 1001 on the server.
		assertEquals("like", Player.rating(server, 1, 1001));
	}

	private static View row(ListView list, int position) {
		// A short idle lets adapter updates from the previous click reach the list.
		StandInApp.idle(200);
		// Robolectric does not lay out a ListView by itself; populateItems builds its child views
		// so getChildAt has rows to return.
		shadowOf(list).populateItems();
		// Children are indexed from the first visible row; for example position 3 with first
		// visible 2 is child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.recently_played)).getText().toString();
	}

	private static int icon(ListView list, int position, int buttonId) {
		return shadowOf(((ImageButton) row(list, position).findViewById(buttonId)).getDrawable()).getCreatedFromResId();
	}
}
