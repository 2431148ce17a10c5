package com.jalravo.util;

import com.jalravo.client.SkyEnvironment;

/** The client's identity for the binary login: mode, terminal, versions and flag. */
public class WindConfig {
	public int getLoginModel() {
		return LoginConfig.LOGIN_MODE_MOBILE;
	}

	public String getTerminalType() {
		return GlobalStaticData.TerminalType;
	}

	public String getVersion() {
		return GlobalStaticData.Version;
	}

	/** The suffix appended to the version; this build adds none. */
	public String getLastVersion(SkyEnvironment env) {
		return "";
	}

	public String getSoftWareType() {
		return GlobalStaticData.SoftWareType;
	}

	public String getTerminalFlag() {
		return GlobalStaticData.TerminalFlag;
	}
}
