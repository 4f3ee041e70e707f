/*
 * Base class for app tests. The server lives from each test's @Before until its @After. settle
 * advances the Robolectric main looper in 50 ms steps while real time also passes, so background
 * threads can finish and the results they post to the main thread run.
 */
package com.beldano.kankannews;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a freshly seeded replacement server for each test and points the app at it through the
 * JVM proxy setting, as README's start does.
 */
public abstract class AppTestCase {

	@Before
	public void startServer() {
		int port = ReplacementServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopServer() {
		ReplacementServer.stop();
	}

	/** Lets the app's threads and the main looper (its clock included) run for the given time. */
	public static void settle(long millis) throws InterruptedException {
		// The loop body always runs at least once, so settle(0) still idles 50 ms. Example:
		// settle(200) runs about four rounds of 50 ms.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}
}
