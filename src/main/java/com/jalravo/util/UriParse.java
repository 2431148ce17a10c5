/*
 * Splits the query part of a URI into a key-to-value map. parse takes everything after the first
 * '?' and passes it to parseQueryStr, which scans the characters once, ending a key at '=' and a
 * value at '&'. Values are not URL-decoded.
 */
package com.jalravo.util;

import java.util.HashMap;

public class UriParse {
	
	public static class UriInfo {
		HashMap<String, String> params;
	}
	
	public static class RootUriInfo extends UriInfo {
		}
	
	public static HashMap<String, String> parse(String uri) {
		// null gives null, and a URI without '?' gives an empty map.
		if(uri == null)  {
			return null;
		} else {
			int idx = uri.indexOf('?');
			if(idx == -1) {
 				return new HashMap<String, String>();
			}

			String qstr = uri.substring(idx + 1);
			return parseQueryStr(qstr);
		}
	}
	
	private static HashMap<String, String> parseQueryStr(String queryStr) {
		HashMap<String, String> params = new HashMap<String, String>();
		if(queryStr != null && queryStr.length() > 0) {
			String key= null;
			String value= null;
			int lastIdx = 0;
			boolean hasBtou =false;
			// A segment with no '=' before its '&' is skipped, later '=' signs stay inside the
			// value, and a repeated key keeps its last value; the main example yields k
			// "da1233///ffad" and fds "fd@", dropping "fda".
			for(int i = 0; i < queryStr.length(); i++) {
				if(key == null) {
					if(queryStr.charAt(i) == '=') {
						key = queryStr.substring(lastIdx, i);
						lastIdx = i + 1;
					} else if(queryStr.charAt(i) == '&') {
						lastIdx = i + 1;
					}
				} else {
					if(queryStr.charAt(i) == '&') {
						value = queryStr.substring(lastIdx, i);
						params.put(key, value);
						key = value = null;
						hasBtou =false;
						lastIdx = i + 1;
					}
				}
			}
			// Stores the final pair, which has no trailing '&'; "a=" stores an empty value.
			if(key != null &&  hasBtou==false) {
				value = queryStr.substring(lastIdx, queryStr.length());
				params.put(key, value);
			}
			return params;
		} else {
			return params;
		}
	}
	
	public static void main(String[] args) {
		String uri="asyn/1005?k=da1233///ffad&fds=fd@&fda";
		parse(uri);
	}
}
