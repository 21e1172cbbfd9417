/*
 * Static writers that store a value most significant byte first at a given offset. Each one widens
 * its value to long and delegates to putBits. Floats and doubles are written as their IEEE bit
 * patterns.
 */
package com.lanvofen.commcenter.dataOperator;

/**
 * Big-endian stores into a byte array; false when the value does not fit at that offset.
 */
public class DataOperator_BigEndian {

	private static boolean putBits(byte[] data, int offset, long value, int size) {
		// Nothing is written unless all size bytes fit; putInt at offset 6 of an 8-byte array
		// returns false.
		if (data == null || offset < 0 || offset + size > data.length) {
			return false;
		}
		for (int i = 0; i < size; i++) {
			// For size 2 and the value 0x1234, i = 0 shifts by 8 and stores 0x12, then i = 1
			// stores 0x34. The cast keeps only the low byte.
			data[offset + i] = (byte) (value >> (8 * (size - 1 - i)));
		}
		return true;
	}

	public static boolean putByte(byte[] data, int offset, byte b) {
		return putBits(data, offset, b, 1);
	}

	public static boolean putShort(byte[] data, int offset, short s) {
		return putBits(data, offset, s, 2);
	}

	public static boolean putInt(byte[] data, int offset, int i) {
		return putBits(data, offset, i, 4);
	}

	public static boolean putLong(byte[] data, int offset, long l) {
		return putBits(data, offset, l, 8);
	}

	public static boolean putFloat(byte[] data, int offset, float f) {
		return putBits(data, offset, Float.floatToIntBits(f), 4);
	}

	public static boolean putDouble(byte[] data, int offset, double d) {
		return putBits(data, offset, Double.doubleToLongBits(d), 8);
	}
}
