/*
 * Checks MixApplication's static preference helpers in the application that Robolectric builds
 * from the manifest. It also checks that a HandleUncaughtException made with a null argument
 * passes a crash on to the default handler that was set before it.
 */
package com.alsavia.moodmix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.alsavia.moodmix.exceptions.HandleUncaughtException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MixApplicationTest {

	@Test
	public void preferencesAreKeptByTheManifestsApplication() {
		// The static getters and setters need the running application to be a MixApplication.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MixApplication);
		// On fresh preferences, an absent string reads as empty, the login flag reads false and an
		// absent long reads as the caller's default.
		assertEquals("", MixApplication.getStringValue("username"));
		assertFalse(MixApplication.getBooleanValue(MixApplication.ISLOGIN));
		assertEquals(7L, MixApplication.getLongValue("missing", 7L));

		assertTrue(MixApplication.putStringValue("username", "owner@example.com"));
		assertTrue(MixApplication.putBooleanValue(MixApplication.ISLOGIN, true));
		assertTrue(MixApplication.putLongValue("volume", 3L));
		assertEquals("owner@example.com", MixApplication.getStringValue("username"));
		assertTrue(MixApplication.getBooleanValue(MixApplication.ISLOGIN));
		assertEquals(3L, MixApplication.getLongValue("volume", 0L));
	}

	/** Issue 17 find 20: a crash with no activity to restart was dropped, and the thread died silently. */
	@Test
	public void aCrashWithNoActivityGoesOnToTheEarlierDefaultHandler() {
		// The default handler is JVM-wide, so it is saved here and restored in finally, and later
		// tests keep their own handler.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> handled = new AtomicReference<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handled.set(ex));
		try {
			// The handler is built after the recording default is set, so the handler that
			// assertSame checks is the recording one.
			HandleUncaughtException handler = new HandleUncaughtException(null);
			RuntimeException crash = new RuntimeException("crash");
			handler.uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handled.get());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
