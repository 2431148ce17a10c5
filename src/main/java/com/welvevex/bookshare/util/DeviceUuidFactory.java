package com.welvevex.bookshare.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device's id: made once and kept in preferences, so it stays the same across starts. */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	public static volatile UUID uuid;

	public DeviceUuidFactory(Context context) {
		synchronized (DeviceUuidFactory.class) {
			if (uuid == null) {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
				String id = prefs.getString(PREFS_DEVICE_ID, null);
				if (id == null) {
					id = UUID.randomUUID().toString();
					prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
				}
				uuid = UUID.fromString(id);
			}
		}
	}
}
