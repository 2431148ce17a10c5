package com.selmetix.ui;

import android.os.Bundle;

import com.google.gson.Gson;

/**
 * One request and, once answered, its reply. A JAP class builds it from a request object, posts a
 * copy through a CommunicationProxy, and gets the reply back as the Bundle of getResponseData().
 * error is 0 when a reply came, 500 when none came in time and 501 when the server or the
 * connection failed; the reply's own errCode says whether the server accepted the request.
 */
public class CommunicationData {
	public static final int ERROR_TIMEOUT = 500;
	public static final int ERROR_FAILED = 501;
	private static final String KEY_ERROR = "error";
	private static final String KEY_CLASS = "class";
	private static final String KEY_JSON = "json";

	public int error;
	private Object request;
	private Object reply;

	public CommunicationData(Object request) {
		this.request = request;
	}

	public CommunicationData(CommunicationData other) {
		this.request = other.request;
		this.reply = other.reply;
		this.error = other.error;
	}

	/** Rebuilds the reply from the Bundle that getResponseData() gave. */
	public CommunicationData(Bundle data) {
		error = data.getInt(KEY_ERROR, ERROR_FAILED);
		String json = data.getString(KEY_JSON);
		String clazz = data.getString(KEY_CLASS);
		if (json != null && clazz != null) {
			try {
				reply = new Gson().fromJson(json, Class.forName(clazz));
			} catch (Exception e) {
				error = ERROR_FAILED;
			}
		}
	}

	public Object getRequest() {
		return request;
	}

	/** The reply object, of the type the request's command answers with; null without a reply. */
	public Object get() {
		return reply;
	}

	void setReply(int error, Object reply) {
		this.error = error;
		this.reply = reply;
	}

	public Bundle getResponseData() {
		Bundle data = new Bundle();
		data.putInt(KEY_ERROR, error);
		if (reply != null) {
			data.putString(KEY_CLASS, reply.getClass().getName());
			data.putString(KEY_JSON, new Gson().toJson(reply));
		}
		return data;
	}
}
