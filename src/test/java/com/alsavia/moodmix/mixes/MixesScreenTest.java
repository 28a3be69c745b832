/*
 * Drives the Mixes screen through MixSteps: sign in, open the list from the drawer, fill the
 * new-mix form, pick programs in the genre dialog, then check both the rows shown and what the
 * server stored. Each test signs in afresh, because MixSteps.signedIn first resets the app's
 * statics that the tests of this class share in one JVM. The three tests cover a mix that is
 * created, a duplicate name that is refused before any request, and a mix made while the mixes and
 * elements were still null.
 */
package com.alsavia.moodmix.mixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.model.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Drawer "Mixes" opens the user's mixes; a new mix is made from a name and programs picked in the genre dialog. */
@RunWith(RobolectricTestRunner.class)
public class MixesScreenTest extends StandInTest {

	@Test
	public void aNewMixOfPickedProgramsIsListedAndStoredOnTheServer() {
		// signedIn returns only after the programs, the elements and a non-empty list of mixes
		// have arrived.
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openMixes(activity);
		// names reads only the rows laid out as children; openMixes waited until that count
		// matched the adapter's, so all three appear, in list order.
		assertEquals("Morning Coffee;Evening Calm;Energy;", MixSteps.names(activity));
		View coffee = MixSteps.row(activity, "Morning Coffee");
		assertEquals("(Default)", ((TextView) coffee.findViewById(R.id.default_mixes)).getText().toString());
		assertEquals("03/01/2024", ((TextView) coffee.findViewById(R.id.creation_date)).getText().toString());
		// Every row has the default label, but it is hidden unless the mix is the default, so
		// visibility is checked rather than text.
		assertFalse(MixSteps.row(activity, "Energy").findViewById(R.id.default_mixes).isShown());

		activity.findViewById(R.id.add_new_mix).performClick();
		StandInApp.type((EditText) activity.findViewById(R.id.mix_name), "Brunch");
		activity.findViewById(R.id.programs).performClick();
		// pickPrograms taps each row whose text contains a name, submits, and waits until the
		// dialog is gone.
		MixSteps.pickPrograms(activity, "Indie Rock", "Jazz Lounge");
		// The picked programs are joined with ", " in the order they were tapped.
		assertEquals("Indie Rock, Jazz Lounge", ((TextView) activity.findViewById(R.id.slctd_music_pro)).getText().toString());
		activity.findViewById(R.id.create_mix).performClick();

		// A new mix is appended at the end, and creation goes through the server, so the list is
		// polled for up to 10 s.
		assertTrue(StandInApp.idleUntil(() -> MixSteps.names(activity).endsWith("Brunch;"), 10000));
		// One genre entry per picked program, each with mood board value 5, in the order the
		// server keeps them.
		assertEquals("4=5,1=5", MixSteps.serverValues(server, "Brunch"));
		// Creating a mix leaves the existing default flag on the server untouched.
		assertEquals(true, MixSteps.serverMix(server, "Morning Coffee").get("default"));
		assertFalse(activity.findViewById(R.id.add_new_mix_layout).isShown());
		ListView drawerMixes = activity.findViewById(R.id.browse_listview);
		// The drawer's list picks up the new mix as well: three loaded plus one.
		assertEquals(4, drawerMixes.getAdapter().getCount());
	}

	@Test
	public void aNameAlreadyTakenIsRefusedAndNothingIsSent() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openMixes(activity);
		activity.findViewById(R.id.add_new_mix).performClick();
		// The name is padded with spaces; it is still refused, so it is trimmed before being
		// compared with "Energy".
		StandInApp.type((EditText) activity.findViewById(R.id.mix_name), " Energy ");
		activity.findViewById(R.id.programs).performClick();
		MixSteps.pickPrograms(activity, "Acoustic Pop");
		activity.findViewById(R.id.create_mix).performClick();
		// A fixed wait rather than a poll, since what is expected is that no request goes out.
		StandInApp.idle(1000);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals(activity.getString(R.string.kMixName_Already_Taken),
				((TextView) shadowOf(alert).getView()).getText().toString());
		// Read under the same lock MixSteps takes on the server's lists.
		synchronized (server) {
			// The server holds five playlists, more than the three rows shown; the total is
			// unchanged, so no create request was stored.
			assertEquals(5, server.list("playlists").size());
		}
		// The form stays open so the user can enter another name.
		assertTrue(activity.findViewById(R.id.add_new_mix_layout).isShown());
	}

	@Test
	public void aMixMadeOnAScreenOpenedBeforeTheMixesAndElementsLoadedIsListed() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openDrawer(activity);
		// The screen and the program picker open while the mixes and the elements are still loading.
		ArrayList<Playlist> mixes = MainActivity.mMixesPlaylist;
		// Nulling both lists makes the screen and the picker open as if loading had not finished.
		MainActivity.mMixesPlaylist = null;
		MainActivity.mElementList = null;
		activity.sliderNevigationMenuNew.mMixes.performClick();
		assertTrue(StandInApp.idleUntil(() -> activity.mixFragment != null && activity.mixFragment.isResumed(), 5000));
		activity.findViewById(R.id.add_new_mix).performClick();
		StandInApp.type((EditText) activity.findViewById(R.id.mix_name), "Brunch");
		activity.findViewById(R.id.programs).performClick();
		MixSteps.pickPrograms(activity, "Indie Rock");
		// The mixes are put back before Create is tapped, as if they had loaded meanwhile; the
		// elements stay null.
		MainActivity.mMixesPlaylist = mixes;
		activity.findViewById(R.id.create_mix).performClick();

		// The full string is compared so the result must hold the loaded mixes plus the new one,
		// not the new mix alone.
		assertTrue(StandInApp.idleUntil(() -> MixSteps.names(activity).equals("Morning Coffee;Evening Calm;Energy;Brunch;"), 10000));
	}
}
