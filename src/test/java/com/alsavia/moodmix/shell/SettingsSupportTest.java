/*
 * Checks the settings overlay reached from the drawer and the support screen it leads to. Link
 * rows are judged by the view intent each starts, and the support screen is built by hand from the
 * intent the overlay started. Its Submit button is checked through the mail chooser it starts for
 * a result. The second test signs in as a different user with French chosen, which switches the
 * content guide to its EU link and adds a second recipient.
 */
package com.alsavia.moodmix.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.StandInTest;
import com.alsavia.moodmix.Utils;
import com.alsavia.support.SettingScreenActivity;
import com.alsavia.support.SupportScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's settings icon: the settings overlay, its links, and the support mail. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSupportTest extends StandInTest {

	@Test
	public void theSettingsOverlayLinksOutAndTheSupportScreenMailsTheFeedback() {
		MainActivity activity = Shell.signedIn("owner@cafe.example", "sunrise1");
		SettingScreenActivity settings = openSettings(activity);
		// The help icon turns visible a moment after the overlay starts, and the wait for it is
		// capped at two seconds.
		assertTrue(StandInApp.idleUntil(() -> settings.findViewById(R.id.helpOptionImg).getVisibility() == View.VISIBLE, 2000));

		settings.findViewById(R.id.helpOptionLinLayout).performClick();
		// Each link click starts one view intent, and browsed takes it off the queue so the next
		// click's intent is read fresh.
		assertEquals("https://help.company.example/guide/", browsed(settings));
		settings.findViewById(R.id.contentGuideLinLayout).performClick();
		assertEquals("https://docs.company.example/ContentGuide.pdf", browsed(settings));

		settings.findViewById(R.id.supportOptionLinLayout).performClick();
		// Choosing support finishes the overlay and starts the support screen.
		assertTrue(settings.isFinishing());
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(SupportScreenActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric does not launch started activities, so the support screen is built from the
		// recorded intent and run through setup.
		SupportScreenActivity support = Robolectric.buildActivity(SupportScreenActivity.class, started).setup().get();
		assertEquals("MOOD:MIX Feedback", ((EditText) support.findViewById(R.id.subject)).getText().toString());
		StandInApp.type((EditText) support.findViewById(R.id.message), "The music stops at noon");

		Intent mail = sendMail(support);
		assertArrayEquals(new String[] {"support@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("MOOD:MIX Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body is the typed message, a blank line, then a block of user and device details
		// that includes the signed-in email and the current location's player name.
		assertTrue(body, body.startsWith("The music stops at noon\n\n[User & Device info: \n"));
		assertTrue(body, body.contains("Username:owner@cafe.example\n"));
		assertTrue(body, body.contains("Player Name :Cafe Front\n"));

		// Coming back from the mail app closes the screen once it has faded out.
		Intent chooser = shadowOf(support).getNextStartedActivityForResult().intent;
		// Here the chooser is taken off the queue and answered with RESULT_OK, which starts the
		// fade-out; Shell.frames draws frames so the view animation advances until the activity
		// finishes.
		shadowOf(support).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(Shell.frames(support, support::isFinishing));
	}

	@Test
	public void aUserOutsideTheUsGetsTheEuGuideAndFrenchFeedbackAlsoGoesToTheFrenchDesk() {
		MainActivity activity = Shell.signedIn("staff@shop.example", "staff123");
		// The language is set after sign-in but before the overlay opens, so the guide link and
		// the mail recipients are built with it.
		Utils.setLanguageID(activity, "Francais");
		SettingScreenActivity settings = openSettings(activity);
		settings.findViewById(R.id.contentGuideLinLayout).performClick();
		// The EU guide link carries a query string, so only its start is compared.
		assertTrue(browsed(settings).startsWith("https://docs.company.example/ContentGuideEU.pdf?"));

		settings.findViewById(R.id.supportOptionLinLayout).performClick();
		SupportScreenActivity support = Robolectric.buildActivity(SupportScreenActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		Intent mail = sendMail(support);
		// French feedback keeps the main support address first and adds the French desk as a
		// second recipient.
		assertArrayEquals(new String[] {"support@company.example", "support-fr@company.example"},
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Player Name :Shop Main\n"));
	}

	/** The drawer's settings icon: the overlay starts once the drawer has closed. */
	private static SettingScreenActivity openSettings(MainActivity activity) {
		Shell.drawerRow(activity, R.id.supportScreenLogo);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingScreenActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(SettingScreenActivity.class, started).setup().get();
	}

	/** Presses Submit; returns the mail inside the "Send mail" chooser. */
	private static Intent sendMail(SupportScreenActivity support) {
		support.findViewById(R.id.btnSubmit).performClick();
		// Peeking leaves the chooser queued, so the first test can still take it afterwards to
		// send back a result.
		Intent chooser = shadowOf(support).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		return mail;
	}

	/**
	 * Fails unless the next started intent is a view intent, then returns its data URI as a
	 * string.
	 */
	private static String browsed(Activity activity) {
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}
}
