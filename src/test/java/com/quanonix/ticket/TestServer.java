package com.quanonix.ticket;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import ticketserver.TicketServer;

/**
 * The server stand-in on the port that server_url names, fresh for each test.
 */
public class TestServer extends ExternalResource {
	public TicketServer server;

	@Override
	protected void before() throws Throwable {
		SessionManager.setLoginUser(null);
		SessionManager.setUserLocation(null);
		SessionManager.appConfig = null;
		start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public void start() throws Exception {
		server = new TicketServer(new File("stubs/data"));
		server.start(8686);
	}

	/** Runs the main looper until the condition holds: background tasks run on real threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
