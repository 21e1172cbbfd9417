package com.lanvofen.commcenter.utils;

public class BCDUtil {

	/**
	 * Packs the digits of s two to a byte into exactly byteLen bytes: left-padded with '0', and
	 * only the last 2 * byteLen digits kept when s is longer. Hex letters pack as their value.
	 */
	public static byte[] str2Bcd(String s, int byteLen) {
		StringBuilder digits = new StringBuilder(s == null ? "" : s);
		while (digits.length() < byteLen * 2) {
			digits.insert(0, '0');
		}
		String d = digits.substring(digits.length() - byteLen * 2);
		byte[] bcd = new byte[byteLen];
		for (int i = 0; i < byteLen; i++) {
			int high = Math.max(Character.digit(d.charAt(2 * i), 16), 0);
			int low = Math.max(Character.digit(d.charAt(2 * i + 1), 16), 0);
			bcd[i] = (byte) ((high << 4) | low);
		}
		return bcd;
	}
}
