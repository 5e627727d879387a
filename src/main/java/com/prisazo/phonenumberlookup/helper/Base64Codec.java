package com.prisazo.phonenumberlookup.helper;

import android.util.Base64;

/**
 * Standard Base64 ('+', '/', '=' padding) for StringEncoder, done by the platform codec, which
 * every API level has.
 */
public class Base64Codec {

	/**
	 * Encodes on one line, with no line breaks, so StringEncoder's shift sees only Base64 characters.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Throws IllegalArgumentException on text that is not Base64.
	 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
