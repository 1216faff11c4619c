package com.raltebex.client;

import com.raltebex.stub.server.StubServer;

/**
 * Starts the stand-in server once per JVM on a free port and points the app at it (setting
 * raltebex.server); call before any app class is used. Each test class runs in a JVM of its own
 * (surefire's reuseForks=false), so each sees the server's seed data and the app's static state anew.
 */
public final class TestServer {

	private static StubServer server;

	private TestServer() {
	}

	public static synchronized StubServer start() {
		if (server == null) {
			try {
				server = new StubServer();
				int port = server.start(0);
				System.setProperty("raltebex.server", "http://127.0.0.1:" + port);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}
}
