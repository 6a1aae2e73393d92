package com.welnorex.weather.scqjqx;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Runs each test on Robolectric with the app's server replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is started once per JVM and shared by every test class. Port 0 lets the
		// system pick a free port.
		if (server == null) {
			server = StubServer.start(0);
		}
		// Set again for each class, because tests may point the property elsewhere and restore it.
		System.setProperty("welnorex.http.url", server.baseUrl());
	}

	/** Runs the main looper, where the app's requests answer, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			// Real sleep lets background threads such as HTTP progress between looper runs. The
			// deadline is 15 s.
			Thread.sleep(20);
		}
	}
}
