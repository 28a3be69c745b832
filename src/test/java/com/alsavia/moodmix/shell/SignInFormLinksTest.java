/*
 * Checks the sign-in form before anyone signs in: its forgot-password and sign-up links, and the
 * language wheel it opens for a result. It does not sign in, so it launches MainActivity itself
 * from a launcher intent. Each wheel test keeps one order: open the chooser and pause the form,
 * build the wheel screen from the started intent, tap a row and press done or cancel, hand the
 * result back with receiveResult, then resume the form. Choosing French relabels the form, adds
 * "/fr" to the API URL and changes the sign-up link; cancelling leaves all of these unchanged.
 */
package com.alsavia.moodmix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsavia.moodmix.LanguageChooserActivity;
import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.app.MixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kankan.wheel.widget.WheelView;

/** The sign-in form's language chooser, forgot-password and sign-up links. */
@RunWith(RobolectricTestRunner.class)
public class SignInFormLinksTest {

	@Test
	public void choosingFrenchOnTheWheelRelabelsTheFormAndPrefixesTheApiUrl() {
		ActivityController<MainActivity> main = launch();
		MainActivity activity = main.get();

		activity.findViewById(R.id.forgetlink).performClick();
		assertEquals("https://portal.example/users/password/new", browsed(activity));
		assertEquals("http://shop.example/product/app/", signUpLink(activity));

		Intent chooser = openChooser(main);
		// The chooser gets the current language under "SelectedValue", and English sits at wheel
		// item 0.
		assertEquals("English", chooser.getStringExtra("SelectedValue"));
		LanguageChooserActivity wheelScreen = Robolectric.buildActivity(LanguageChooserActivity.class, chooser).setup().get();
		WheelView wheel = (WheelView) wheelScreen.findViewById(R.id.wheelView);
		assertEquals(0, wheel.getCurrentItem());
		// Row 2 is the neighbour below English, which is saved as language index "1" and named
		// "Francais".
		tapRow(wheel, 2);
		wheelScreen.findViewById(R.id.done_btn).performClick();
		assertTrue(wheelScreen.isFinishing());
		// Done finishes the wheel screen with RESULT_OK and the chosen name under "result", and
		// has already stored the choice before the form hears of it.
		assertEquals(Activity.RESULT_OK, shadowOf(wheelScreen).getResultCode());
		Intent result = shadowOf(wheelScreen).getResultIntent();
		assertEquals("Francais", result.getStringExtra("result"));
		assertEquals("1", MixApplication.getStringValue("currentLanguageIndex"));
		assertEquals("Francais", Utils.getSelectedLaunguage(activity));

		// The result reaches the paused form, and the labels are checked only after resume and a
		// short idle.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
		main.resume();
		StandInApp.idle(300);
		assertEquals("Francais", ((Button) activity.findViewById(R.id.language_selected_btn)).getText().toString());
		assertEquals("Se connecter", ((Button) activity.findViewById(R.id.loginButton)).getText().toString());
		assertEquals("Mot de passe oublié ?", ((TextView) activity.findViewById(R.id.forgetlink)).getText().toString());
		// The API base is the moodmix.api.host system property with "/fr" appended for French.
		assertEquals(System.getProperty("moodmix.api.host") + "/fr", MixApplication.APP_URL);
		assertEquals("http://signup-fr.example/", signUpLink(activity));
	}

	@Test
	public void cancellingTheWheelKeepsTheLanguage() {
		ActivityController<MainActivity> main = launch();
		MainActivity activity = main.get();
		String signIn = ((Button) activity.findViewById(R.id.loginButton)).getText().toString();
		String apiUrl = MixApplication.APP_URL;

		Intent chooser = openChooser(main);
		LanguageChooserActivity wheelScreen = Robolectric.buildActivity(LanguageChooserActivity.class, chooser).setup().get();
		tapRow((WheelView) wheelScreen.findViewById(R.id.wheelView), 2);
		wheelScreen.findViewById(R.id.cancel_btn).performClick();
		// Cancel returns RESULT_CANCELED even though row 2 was tapped first.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wheelScreen).getResultCode());

		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, shadowOf(wheelScreen).getResultIntent());
		main.resume();
		StandInApp.idle(300);
		assertEquals(signIn, ((Button) activity.findViewById(R.id.loginButton)).getText().toString());
		// No language index was stored, so the tapped row was never saved.
		assertEquals("", MixApplication.getStringValue("currentLanguageIndex"));
		assertEquals(apiUrl, MixApplication.APP_URL);
	}

	private static ActivityController<MainActivity> launch() {
		// The launcher intent matches what the home screen sends, and the short idle lets the form
		// finish its start-up work.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		StandInApp.idle(300);
		return main;
	}

	/** Taps the language button; the form pauses while the wheel screen is in front. */
	private static Intent openChooser(ActivityController<MainActivity> main) {
		main.get().findViewById(R.id.language_selected_btn).performClick();
		Intent chooser = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(LanguageChooserActivity.class.getName(), chooser.getComponent().getClassName());
		// Pausing matches the form going behind the wheel screen, and each test resumes it after
		// the result is handed back.
		main.pause();
		return chooser;
	}

	/** A tap on one of the wheel's three rows: the neighbour below the current item is row 2. */
	private static void tapRow(WheelView wheel, int row) {
		View child = wheel.getChildAt(row);
		// The tap lands on the middle of the child row, 10 px from the left, with down and up 50
		// ms apart at the same point so no drag distance builds up.
		float y = child.getTop() + child.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** The link a tap on the sign-up text opens. */
	private static String signUpLink(MainActivity activity) {
		TextView link = (TextView) activity.findViewById(R.id.signUpLink);
		// The sign-up text must hold exactly one URL span; calling its onClick directly starts the
		// same view intent a tap on the link would.
		URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), URLSpan.class);
		assertEquals(1, spans.length);
		spans[0].onClick(link);
		return browsed(activity);
	}

	private static String browsed(MainActivity activity) {
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}
}
