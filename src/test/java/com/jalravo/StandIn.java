package com.jalravo;

import standin.StandInServer;

/** The stand-in server of a test JVM, which the app's server setting points at. */
public final class StandIn {
	private static StandInServer server;

	private StandIn() {
	}

	/** Starts it once; call from @BeforeClass, so that the app starts already pointed at it. */
	public static synchronized StandInServer start() throws Exception {
		if (server == null) {
			server = StandInServer.start();
			System.setProperty("bookshare.server", "127.0.0.1:" + server.port() + ":"
					+ server.fileServerPort() + ":" + server.httpPort());
		}
		return server;
	}
}
