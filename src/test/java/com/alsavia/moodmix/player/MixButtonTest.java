/*
 * Checks that the mix button opens, as a DialogFragment tagged "dialog", the board of the mix the
 * device plays. The board must show the mix's name and one row per genre, in order.
 */
package com.alsavia.moodmix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mix button (R.id.gener_btn) opens the board of the mix the player plays. */
@RunWith(RobolectricTestRunner.class)
public class MixButtonTest extends StandInTest {

	@Test
	public void theMixButtonOpensTheBoardOfTheDevicesMix() {
		MainActivity activity = StandInApp.signedIn("owner@cafe.example", "sunrise1");
		activity.findViewById(R.id.gener_btn).performClick();
		// The fragment is added asynchronously, so the test polls up to five seconds for it by its
		// tag.
		assertTrue(StandInApp.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null, 5000));
		// A short extra idle gives the board time to fill its views after the fragment is found.
		StandInApp.idle(300);
		DialogFragment board = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(board.getDialog().isShowing());
		assertEquals("Morning Coffee", ((TextView) board.getDialog().findViewById(R.id.mixname)).getText().toString());
		LinearLayout genres = board.getDialog().findViewById(R.id.gener_container);
		// The container must hold exactly one child per genre; the two names below also fix their
		// order.
		assertEquals(2, genres.getChildCount());
		assertEquals("Jazz Lounge", ((TextView) genres.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("Acoustic Pop", ((TextView) genres.getChildAt(1).findViewById(R.id.name)).getText().toString());
	}
}
