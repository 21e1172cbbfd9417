package com.lanvofen.commcenter.dataOperator;

import java.nio.charset.StandardCharsets;

/**
 * Big-endian reader over the first len bytes of a packet; reads past the end give zeros.
 */
public class RecPacketOper {
	private final byte[] mData;
	private final int mLen;
	private int mCursor;

	public RecPacketOper(byte[] data, int len) {
		mData = data;
		mLen = len;
	}

	public void skip(int n) {
		mCursor += n;
	}

	public void readPacket(byte[] dst, int len) {
		for (int i = 0; i < len; i++) {
			dst[i] = readByte();
		}
	}

	public byte readByte() {
		return mCursor < mLen ? mData[mCursor++] : 0;
	}

	public short readShort() {
		return (short) (((readByte() & 0xff) << 8) | (readByte() & 0xff));
	}

	/** A string written as a 2-byte length and that many UTF-8 bytes. */
	public void readSpecialStrW_utf8(StringBuffer out) {
		int len = readShort() & 0xffff;
		len = Math.max(0, Math.min(len, mLen - mCursor));
		out.append(new String(mData, mCursor, len, StandardCharsets.UTF_8));
		mCursor += len;
	}
}
