package com.alsavia.moodmix.mixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.model.LocalModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The owner (US) inserts news into a new mix: "Insert audio" shows a news category and an interval to pick. */
@RunWith(RobolectricTestRunner.class)
public class RivetInsertTest extends StandInTest {

	@Test
	public void aNewMixIsSentWithThePickedNewsCategoryAndIntervalOnceBothArePicked() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		assertTrue(StandInApp.idleUntil(() -> LocalModel.getInstance().getRivetCategories() != null
				&& LocalModel.getInstance().getRivetCategories().size() == 4, 10000));
		MixSteps.openMixes(activity);
		activity.findViewById(R.id.add_new_mix).performClick();
		View rivet = activity.findViewById(R.id.rivetNewMixLayout);
		Spinner category = rivet.findViewById(R.id.spinnerRivetCategory);
		Spinner interval = rivet.findViewById(R.id.spinnerRivetInterval);
		assertTrue(rivet.isShown());
		assertFalse(category.isShown());
		rivet.findViewById(R.id.insertAudioButton).performClick();
		assertTrue(category.isShown() && interval.isShown());

		StandInApp.type((EditText) activity.findViewById(R.id.mix_name), "Lunch News");
		activity.findViewById(R.id.programs).performClick();
		MixSteps.pickPrograms(activity, "Jazz Lounge");
		pick(category, "Business");
		// A category without an interval is refused.
		activity.findViewById(R.id.create_mix).performClick();
		StandInApp.idle(1000);
		assertEquals(activity.getString(R.string.please_select_interval), ShadowToast.getTextOfLatestToast());
		assertNull(MixSteps.serverMix(server, "Lunch News"));

		pick(interval, "15 min");
		activity.findViewById(R.id.create_mix).performClick();
		assertTrue(StandInApp.idleUntil(() -> MixSteps.names(activity).endsWith("Lunch News;"), 10000));
		Map<String, Object> mix = MixSteps.serverMix(server, "Lunch News");
		assertEquals("2", mix.get("message_group_id"));
		assertEquals("900", mix.get("message_interval"));
		assertEquals("1=5", MixSteps.serverValues(server, "Lunch News"));
	}

	@Test
	public void insertAudioScrollsTheNewMixFormOnceToTheButton() {
		MainActivity activity = MixSteps.signedIn("owner@cafe.example", "sunrise1");
		MixSteps.openMixes(activity);
		activity.findViewById(R.id.add_new_mix).performClick();
		ScrollView form = activity.findViewById(R.id.add_new_mix_layout);
		View button = form.findViewById(R.id.insertAudioButton);
		button.performClick();
		frames(form);
		// The button's top now leads the form, with the spinners below it.
		Rect at = new Rect();
		form.offsetDescendantRectToMyCoords(button, at);
		assertTrue(at.top > 0 && at.top < form.getChildAt(0).getHeight() - form.getHeight());
		assertEquals(at.top, form.getScrollY());

		// Scrolled back by the user, the form stays there when the spinners are hidden again.
		form.scrollTo(0, 0);
		button.performClick();
		frames(form);
		assertEquals(0, form.getScrollY());
	}

	/** Runs frames: the looper, then the form's computeScroll, which a drawn frame calls. */
	private static void frames(ScrollView form) {
		for (int i = 0; i < 10; i++) {
			StandInApp.idle(60);
			form.computeScroll();
		}
	}

	/** Picks the entry shown with this text, as a tap in the spinner's drop-down does. */
	private static void pick(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				StandInApp.idle(200);
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}
}
