/*
 * Holds integer error codes and fixed strings as public static constants, with no methods or
 * state.
 */
package com.jalravo.client;

public class SkyErrorCode {
	/**
	 * Each code adds a small counter to the 0x40000000 base, so the eight values run from
	 * 0x40000001 to 0x40000008 and never repeat.
	 */
	public final static int ERR_NETWORK_DISCONNECT = 0x40000001;
	public final static int ERR_CANTPARSE = 0x40000002;
	public final static int ERR_TIMEOUT = 0x40000003;
	public final static int ERR_NOENOUGHDATA = 0x40000004;

	/**
	 * The proxy codes continue the same sequence from 5 through 8.
	 */
	public final static int ERR_PROXY_ERRVERSION = 0x40000005;
	public final static int ERR_PROXY_ERRAUTH = 0x40000006;
	public final static int ERR_PROXY_ERRCONNECT = 0x40000007;
	public final static int ERR_PROXY_CANTCONNECT = 0x40000008;

	public final static String SKY_UNCONNECT = "\u03b4\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\u0235\ufffd\u00bc";
	public final static String SKY_CONNECT_FAILED = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd";
	public final static String SKY_LOGIN_FAILED = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\u02a7\ufffd\ufffd";
	public final static String SKY_LOGIN_SUCCESS = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\u0279\ufffd";
}
