package com.jalravo.message;

/** Reply to a session update; a return code of 0 means the session is still valid. */
public class SkyUpdateSessionRep extends SkyResponse {
	public boolean isUpdateSuccess() {
		return mRetCode == 0;
	}
}
