package com.welvevex.bookshare.constant;

/**
 * Where the app's servers are. By default the addresses the code names; the system property
 * "bookshare.server" ("host:socketPort:filePort:httpPort") moves them all, as runs and tests
 * against a local stand-in do: the message socket, the voice file server, and every http URL on a
 * named server host (203.0.113.x: pages, images, the book search).
 */
public final class ServerSetting {
	public static final String PROPERTY = "bookshare.server";
	private static final String NAMED_HOSTS = "203.0.113.";

	private ServerSetting() {
	}

	private static String part(int index) {
		String value = System.getProperty(PROPERTY);
		String[] parts = value == null ? new String[0] : value.split(":");
		return index < parts.length && parts[index].length() > 0 ? parts[index] : null;
	}

	public static String host(String named) {
		String host = part(0);
		return host != null ? host : named;
	}

	public static int socketPort(int named) {
		String port = part(1);
		return port != null ? Integer.parseInt(port) : named;
	}

	public static int filePort(int named) {
		String port = part(2);
		return port != null ? Integer.parseInt(port) : named;
	}

	/** The URL itself, or, when the setting is given, the same path on its host and HTTP port. */
	public static String url(String url) {
		String host = part(0);
		String port = part(3);
		String prefix = "http://" + NAMED_HOSTS;
		if (host == null || url == null || !url.startsWith(prefix)) {
			return url;
		}
		int slash = url.indexOf('/', prefix.length());
		return "http://" + host + (port != null ? ":" + port : "") + (slash < 0 ? "/" : url.substring(slash));
	}
}
