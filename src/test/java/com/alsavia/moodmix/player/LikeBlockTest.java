/*
 * Drives the like and block buttons of the playing song and checks both the icon swap on screen
 * and the rating the server stores for user 1. Icons change at once on click, while server ratings
 * are polled because the request runs asynchronously.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.songqueue.SongQueueController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Like and block of the playing song (R.id.like_btn, R.id.block_btn). */
@RunWith(RobolectricTestRunner.class)
public class LikeBlockTest extends StandInTest {

	@Test
	public void likeAndBlockOfThePlayingSongReachTheServerAndTurnTheIcons() {
		MainActivity activity = StandInApp.signedIn("owner@cafe.example", "sunrise1");
		Player.play(activity);
		// The id is taken before any press, to look the rating up on the server later; the song
		// starts neutral.
		long songId = SongQueueController.getInstance().getCurrentPlayingSongDO().getId();
		assertEquals("neutral", SongQueueController.getInstance().getCurrentPlayingSongDO().getRating());

		activity.findViewById(R.id.like_btn).performClick();
		assertEquals(R.drawable.iconlikeactive, Player.icon(activity, R.id.like_btn));
		// The test treats user 1 as the signed-in owner; Player.rating gives null until the server
		// holds a row.
		assertTrue(StandInApp.idleUntil(() -> "like".equals(Player.rating(server, 1, songId)), 10000));

		activity.findViewById(R.id.block_btn).performClick();
		assertEquals(R.drawable.iconblockactive, Player.icon(activity, R.id.block_btn));
		// Block clears an active like, so the two never show active together.
		assertEquals(R.drawable.iconlike, Player.icon(activity, R.id.like_btn));
		assertTrue(StandInApp.idleUntil(() -> "dislike".equals(Player.rating(server, 1, songId)), 10000));

		// a second press of block takes the rating back to neutral
		activity.findViewById(R.id.block_btn).performClick();
		assertEquals(R.drawable.iconblock, Player.icon(activity, R.id.block_btn));
		assertTrue(StandInApp.idleUntil(() -> "neutral".equals(Player.rating(server, 1, songId)), 10000));
	}
}
