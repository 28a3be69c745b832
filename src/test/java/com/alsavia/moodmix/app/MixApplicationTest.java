package com.alsavia.moodmix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixApplicationTest {

	@Test
	public void preferencesAreKeptByTheManifestsApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MixApplication);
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
}
