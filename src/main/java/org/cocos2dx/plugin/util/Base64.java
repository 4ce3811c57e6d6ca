/*
 * Standard Base64 alphabet, with padding and no line breaks.
 */
package org.cocos2dx.plugin.util;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
