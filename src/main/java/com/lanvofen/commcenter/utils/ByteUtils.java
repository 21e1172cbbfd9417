package com.lanvofen.commcenter.utils;

import java.io.ByteArrayOutputStream;

/**
 * Escaping of a 0x7e frame: inside the two flags 0x7e is sent as 0x7d 0x02 and 0x7d as 0x7d 0x01.
 */
public class ByteUtils {

	/** Escapes everything between the first and the last byte (the flags) of a frame. */
	public static byte[] escape(byte[] frame) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(frame.length + 8);
		out.write(frame[0]);
		for (int i = 1; i < frame.length - 1; i++) {
			if (frame[i] == 0x7e || frame[i] == 0x7d) {
				out.write(0x7d);
				out.write(frame[i] == 0x7e ? 0x02 : 0x01);
			} else {
				out.write(frame[i]);
			}
		}
		out.write(frame[frame.length - 1]);
		return out.toByteArray();
	}

	/** Reverses {@link #escape}: the frame keeps its flags. */
	public static byte[] descape(byte[] frame) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(frame.length);
		out.write(frame[0]);
		for (int i = 1; i < frame.length - 1; i++) {
			if (frame[i] == 0x7d && i + 1 < frame.length - 1) {
				out.write(frame[++i] == 0x02 ? 0x7e : 0x7d);
			} else {
				out.write(frame[i]);
			}
		}
		out.write(frame[frame.length - 1]);
		return out.toByteArray();
	}
}
