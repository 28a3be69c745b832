package com.alsavia.moodmix;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The stand-in server, started in the test's JVM before each test and stopped after it; the app
 * that the test launched is closed first, so the next test of the class starts from a fresh player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInApp.startServer();
	}

	@After
	public void stopServer() {
		StandInApp.close();
		server.stop();
	}
}
