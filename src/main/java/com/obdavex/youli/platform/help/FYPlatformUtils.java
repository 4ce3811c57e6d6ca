/*
 * Builds the gateway query string and its MD5 sign from one parameter map. Both go through join,
 * which copies the map into a TreeMap so keys come out sorted whatever the HashMap order; only the
 * query form URL-encodes values.
 */
package com.obdavex.youli.platform.help;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FYPlatformUtils {

	/** k=v&k=v in sorted key order, values URL-encoded. */
	public static String getUrlParameters(HashMap<String, String> params) {
		return join(params, true);
	}

	/** Lowercase hex MD5 of the sorted, unencoded k=v&k=v followed by &key= and the app key. */
	public static String generateSign(HashMap<String, String> params, String appKey) {
		try {
			// E.g. amount=6.00, subject=100 coins and key demo-app-key hash the text
			// amount=6.00&subject=100 coins&key=demo-app-key, unencoded.
			byte[] digest = MessageDigest.getInstance("MD5").digest((join(params, false) + "&key=" + appKey).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x prints each byte as two lowercase hex digits, so the 16 digest bytes give
				// 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String join(HashMap<String, String> params, boolean encode) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(e.getKey()).append('=').append(encode ? Uri.encode(e.getValue()) : e.getValue());
		}
		return text.toString();
	}
}
