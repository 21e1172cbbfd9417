/*
 * Static helpers that read bit fields out of integers and convert between short/int values and
 * byte arrays with the high byte first.
 */
package com.lanvofen.commcenter.databuffer;

import java.io.EOFException;

public abstract class ByteUtil {
	/**
	 * Bits are built from toBit down to fromBit, so the most significant bit comes first. For num
	 * 6 with bits 0 to 2, the result is "110".
	 */
	public static String getBitArr(int num, int fromBit, int toBit) {
		String bitarr = "";
		int temp;
		while (toBit >= fromBit) {
			temp = (num >> toBit) & 1;
			bitarr += temp;
			toBit--;
		}

		return bitarr;
	}

	public static byte decodeBitArr(String bitarr) {
		if (bitarr == null) {
			return 0;
		}

		// The cast keeps only the low 8 bits of the parsed value.
		return (byte) Integer.parseInt(bitarr, 2);
	}

	/** 字节到短整型的转换 */
	public static short bytesToShort(byte[] var) throws EOFException {
		// A wrong array length returns -1, which is also the result for the bytes FF FF.
		if (var.length != 2) {
			return -1;
		}
		int high = var[0] & 0xff;
		int low = var[1] & 0xff;
		if ((high | low) < 0)
			throw new EOFException();
		return (short) ((high << 8) + (low << 0));
	}

	/** 字节到整型的转换 */
	public static int bytesToInt(byte[] var) throws EOFException {
		if (var.length != 4) {
			return -1;
		}
		int b0 = var[0] & 0xff;
		int b1 = var[1] & 0xff;
		int b2 = var[2] & 0xff;
		int b3 = var[3] & 0xff;
		if ((b0 | b1 | b2 | b3) < 0)
			throw new EOFException();
		return ((b0 << 24 ) + (b1 << 16) + (b2 << 8) + (b3 << 0));
	}

	public static byte[] getBytes(int s) {
		return new byte[] { (byte) (s >> 24), (byte) (s >> 16),
				(byte) (s >> 8), (byte) (s >> 0), };
	}

	public static byte[] getBytes(short s) {
		return new byte[] { (byte) (s >> 8), (byte) (s >> 0), };
	}

	public static int readByte(int b, int fromBit, int toBit) {
		int enable = 0;
		// This builds a mask of bits fromBit to toBit and shifts the result down. For b 0xB4 with
		// bits 2 to 5, the mask is 0x3C, 0xB4 & 0x3C = 0x34, and shifting right by 2 gives 13.
		for (int i = fromBit; i <= toBit; i++) {
			enable += 1 << i;
		}
		return (b & enable) >> fromBit;
	}
}
