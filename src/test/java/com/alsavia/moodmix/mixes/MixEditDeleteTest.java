/*
 * Edits and deletes mixes from the rows of the Mixes list. One test renames Evening Calm, makes it
 * the default and adds a program through the edit form, then checks the list order, the default
 * marker and the server's record. Another makes Evening Calm the server's default before sign-in,
 * then expects toasts for deleting the default and the playing mix and the removal of Energy. The
 * last expects a delete the server refuses to leave the list and the server as they were.
 */
package com.alsavia.moodmix.mixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A mix's row edits it (name, default, programs) or deletes it; the default and the playing mix stay. */
@RunWith(RobolectricTestRunner.class)
public class MixEditDeleteTest extends StandInTest {

	@Test
	public void editingAMixRenamesItMakesItTheDefaultAndAddsAProgram() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openMixes(activity);
		MixSteps.row(activity, "Evening Calm").findViewById(R.id.edit_mix).performClick();
		// Gives the edit form that the click opened time to show before its fields are read.
		StandInApp.idle(200);
		EditText name = activity.findViewById(R.id.edit_mix_name_editView);
		assertEquals("Evening Calm", name.getText().toString());
		assertEquals("Classical Calm, Jazz Lounge", ((TextView) activity.findViewById(R.id.edit_slctd_music_program)).getText().toString());

		// type focuses the field and records the focus on the activity's shadow before setting the
		// text.
		StandInApp.type(name, "Evening Glow");
		((CheckBox) activity.findViewById(R.id.editDefaultMixCheckBox)).performClick();
		activity.findViewById(R.id.edit_programs).performClick();
		MixSteps.pickPrograms(activity, "Acoustic Pop");
		activity.findViewById(R.id.save_mix).performClick();

		// Names are joined with a trailing ";". The renamed mix keeps its second place, and the
		// wait also covers the default marker showing on its row.
		assertTrue(StandInApp.idleUntil(() -> MixSteps.names(activity).equals("Morning Coffee;Evening Glow;Energy;")
				&& MixSteps.row(activity, "Evening Glow").findViewById(R.id.default_mixes).isShown(), 10000));
		// The added program arrives as a third pair at 5.
		assertEquals("3=8,1=4,2=5", MixSteps.serverValues(server, "Evening Glow"));
		assertEquals(true, MixSteps.serverMix(server, "Evening Glow").get("default"));
		// The default moves: the earlier default is cleared on the server.
		assertEquals(false, MixSteps.serverMix(server, "Morning Coffee").get("default"));
	}

	@Test
	public void deletingAMixRemovesItButTheDefaultAndThePlayingMixAreKept() {
		// Changes the server's seed records under its monitor before sign-in, so the app loads
		// Evening Calm as the default.
		synchronized (server) {
			MixSteps.serverMix(server, "Morning Coffee").put("default", false);
			MixSteps.serverMix(server, "Evening Calm").put("default", true);
		}
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openMixes(activity);

		MixSteps.row(activity, "Evening Calm").findViewById(R.id.delete_mix).performClick();
		StandInApp.idle(500);
		// Deleting the default mix only shows this toast.
		assertEquals(activity.getString(R.string.sorry_you_cant_delet_your_default_mix), ShadowToast.getTextOfLatestToast());
		MixSteps.row(activity, "Morning Coffee").findViewById(R.id.delete_mix).performClick();
		StandInApp.idle(500);
		// Morning Coffee is the playing mix after sign-in, so its delete is refused with this
		// toast.
		assertEquals(activity.getString(R.string.sorry_you_can_not_delet_mix_currently_playing), ShadowToast.getTextOfLatestToast());

		MixSteps.row(activity, "Energy").findViewById(R.id.delete_mix).performClick();
		// Only Energy goes; the other two keep their order.
		assertTrue(StandInApp.idleUntil(() -> MixSteps.names(activity).equals("Morning Coffee;Evening Calm;"), 10000));
		assertNull(MixSteps.serverMix(server, "Energy"));
		assertNotNull(MixSteps.serverMix(server, "Evening Calm"));
		assertNotNull(MixSteps.serverMix(server, "Morning Coffee"));
		assertEquals(2, activity.<android.widget.ListView>findViewById(R.id.browse_listview).getAdapter().getCount());
	}

	@Test
	public void aDeleteTheServerRefusesLeavesTheMixListed() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openMixes(activity);
		// Evening Calm plays on the user's other player, Cafe Terrace: the server keeps it.
		MixSteps.row(activity, "Evening Calm").findViewById(R.id.delete_mix).performClick();
		// Success here means nothing changes, so the test idles for a fixed 3 s instead of waiting
		// on a condition.
		StandInApp.idle(3000);

		assertNotNull(MixSteps.serverMix(server, "Evening Calm"));
		assertEquals("Morning Coffee;Evening Calm;Energy;", MixSteps.names(activity));
		// The local mix list keeps all three mixes as well.
		assertEquals(3, MainActivity.mMixesPlaylist.size());
	}
}
