package com.lanvofen.commcenter.dataOperator;

import java.util.Arrays;

public class DataPacket {
	protected byte[] mData;
	protected int mCursor;

	/** The bytes written so far (the first mCursor bytes). */
	public byte[] getData() {
		return Arrays.copyOf(mData, mCursor);
	}
}
