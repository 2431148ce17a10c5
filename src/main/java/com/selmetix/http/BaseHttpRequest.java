package com.selmetix.http;

import com.welvevex.bookshare.constant.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of the URL in command (where the server setting points); its JSON reply is the version
 * check's VersionHttpResponse (version.do) or else a book search (BookHttpResponse).
 */
public class BaseHttpRequest {
	private static final int TIMEOUT = 10000;

	public String command;

	public Class<?> replyClass() {
		return command.endsWith("/version.do") ? VersionHttpResponse.class : BookHttpResponse.class;
	}

	/** The body of the reply to a GET of command. */
	public String fetch() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.url(command)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
