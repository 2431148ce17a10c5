/*
 * Splits a request path at its first '?' and turns the query text into a name-to-value HashMap,
 * using a small hand-written scanner.
 */
package com.welvevex.bookshare.util;

import java.util.HashMap;

/**
 * asyn/1005?a=da1233///ffad&&b=fd@&c=fda
 */
public class UriParse {

	public static class UriInfo{
		HashMap<String, String> params;
	}

	/**
	 * 根 uri
	 */
	public static class RootUriInfo extends UriInfo{
	}

	public static HashMap<String, String> parse(String uri){
		// Null input gives null, but a path with no '?' gives an empty map.
		if(uri == null) return null;
		HashMap<String, String> m;
		//查找根据第一个 ？
		int idx = uri.indexOf('?');
		if(idx == -1){
			//表示没有参数
			m = new HashMap<>();
		}else{

			m = parseQueryStr(uri.substring(idx+1));
		}
		return m;
	}

	/**
	 * An '=' seen after a name has been read stays in the value. Pieces with no '=' are dropped,
	 * and a repeated name keeps its last value. Example: "k=da1233///ffad&fds=fd@&fda" gives
	 * {k=da1233///ffad, fds=fd@}.
	 */
	private static HashMap<String , String> parseQueryStr(String queryStr){
		HashMap<String , String> params = new HashMap<>();
		String n = null;
		if(queryStr != null && queryStr.length() > 0){
			int begin = 0;
			int nv = 0;

			for(int i = 0 ; i < queryStr.length() ; i++){
				if(n == null){
					if(queryStr.charAt(i) == '='){
						n = queryStr.substring(begin , i);
						begin = i + 1;
					}else if(queryStr.charAt(i) == '&'){
						begin = i + 1;
					}
				}else{
					if(queryStr.charAt(i) == '&'){
						String value = queryStr.substring(begin , i);
						params.put(n, value);
						//reset for the next pair
						n = null;
						nv = 0;
						begin = i+1;
					}
				}
			}
			// Stores the last pair, which has no trailing '&'.
			if(n != null && nv == 0){
				String value = queryStr.substring(begin , queryStr.length());
				params.put(n, value);
			}
		}
		return params;
	}

	public static void main(String[] args) {
		String uri = "asyn/1005?k=da1233///ffad&fds=fd@&fda";
		UriParse.parse(uri);
	}
}
