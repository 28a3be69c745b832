package com.alsavia.moodmix.player;

import com.alsavia.moodmix.StandInApp;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/** The stand-in server, started in the test's JVM before each test and stopped after it. */
public abstract class ServerTest {

	StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInApp.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
