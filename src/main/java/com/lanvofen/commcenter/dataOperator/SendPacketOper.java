/*
 * Writes values in sequence into the growable byte array and cursor inherited from DataPacket, and
 * getSize reports how many bytes have been written so far. Each write first calls hasData so the
 * array is big enough, then either uses the DataOperator_BigEndian put helper or copies bytes in,
 * and only then moves mCursor forward. Strings are written as a short length prefix, then the
 * encoded bytes, then a zero terminator. There is no seeking, so callers must write fields in the
 * exact order the packet layout needs.
 */
package com.lanvofen.commcenter.dataOperator;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class SendPacketOper extends DataPacket {
	/**
	 * Current length of mData. It is kept separately because hasData compares it with mCursor and
	 * raises it when the array is reallocated.
	 */
	private int m_nMaxPacketSize = 0;

	public SendPacketOper(int maxPacketSize) {
		mData = new byte[maxPacketSize];
		mCursor = 0;
		m_nMaxPacketSize = maxPacketSize;
	}

	public boolean hasData(int nSize) {
		// Grows the buffer to the exact size needed. For example, with capacity 1024, cursor 1020
		// and nSize 8, growth is 4 and the new size is 1028. This method always returns true.
		if (nSize > (m_nMaxPacketSize - mCursor)) { // 空数据小于将要存在的数据，扩增
			int growth = (nSize - m_nMaxPacketSize + mCursor);
			byte[] oldData = mData;
			m_nMaxPacketSize += growth;
			mData = new byte[m_nMaxPacketSize];
			System.arraycopy(oldData, 0, mData, 0, oldData.length);
		}
		return true;
	}

	public int getSize() {
		return mCursor;
	}

	public boolean writeWchar(String str, int max) {
		if (str == null)
			return false;
		byte[] datas;
		try {
			datas = str.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			return false;
		}
		if (datas == null)
			return false;
		// Here max is a byte budget that includes the 2-byte terminator. The prefix counts UTF-16
		// units including the terminator. For "AB" with max 64, the data is 4 bytes, max becomes
		// 62, the prefix is (4+2)/2 = 3, and then 4 data bytes and a zero short follow.
		int len = datas.length;
		max -= 2;
		if (len > max)
			len = max;
		// The 4 extra bytes are the 2-byte prefix and the 2-byte terminator.
		if (!hasData(len + 4))
			return false;
		write((short) (((len + 2) / 2)));
		try {
			System.arraycopy(datas, 0, mData, mCursor, len);
		} catch (Exception e) {
			return false;
		}
		mCursor += len;
		write((short) 0);
		return true;
	}
	
	/**
	 * 写一个字符串
	 */
	public boolean writeChar(String str, int max) {
		if (str == null)
			return false;
		byte[] datas;
		try {
			datas = str.getBytes("GBK");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			return false;
		}
		if (datas == null)
			return false;
		// Here the prefix counts GBK bytes plus the single terminator byte. For "abc" with max 20,
		// len is 3, the prefix is 4, and 3 data bytes and one zero byte follow, so 6 bytes are
		// written in all.
		int len = datas.length;
		max--;// 预留地址0；
		if (len > max)// 预留地址0；
			len = max;
		// The 3 extra bytes are the 2-byte prefix and the 1-byte terminator.
		if (!hasData(len + 3))
			return false;
		write((short) (len + 1));
		try {
			System.arraycopy(datas, 0, mData, mCursor, len);
		} catch (Exception e) {
			return false;
		}
		mCursor += len;
		write((byte) 0);
		return true;
	}

	public boolean write(byte b) {
		if (!hasData(1))
			return false;
		if (DataOperator_BigEndian.putByte(mData, mCursor, b)) {
			mCursor += 1;
			return true;
		}
		return false;
	}

	public boolean write(short s) {
		if (!hasData(2))
			return false;
		if (DataOperator_BigEndian.putShort(mData, mCursor, s)) {
			mCursor += 2;
			return true;
		}
		return false;
	}

	public boolean write(int i) {
		if (!hasData(4))
			return false;
		if (DataOperator_BigEndian.putInt(mData, mCursor, i)) {
			mCursor += 4;
			return true;
		}
		return false;
	}

	public boolean write(long l) {
		if (!hasData(8))
			return false;
		if (DataOperator_BigEndian.putLong(mData, mCursor, l)) {
			mCursor += 8;
			return true;
		}
		return false;
	}

	public boolean write(float f) {
		if (!hasData(4))
			return false;
		if (DataOperator_BigEndian.putFloat(mData, mCursor, f)) {
			mCursor += 4;
			return true;
		}
		return false;
	}

	public boolean write(double d) {
		if (!hasData(8))
			return false;
		if (DataOperator_BigEndian.putDouble(mData, mCursor, d)) {
			mCursor += 8;
			return true;
		}
		return false;
	}

	public boolean write(Calendar cTime) {
		if (!hasData(6))
			return false;
		// Only the characters after the first two of the year are kept, so 2012 becomes "12" and
		// is written as the byte 12.
		String year = String.valueOf(cTime.get(Calendar.YEAR));
		write(Byte.valueOf(year.substring(2)).byteValue());

		// Calendar.MONTH starts at 0, so 1 is added to store months as 1 to 12. The six bytes
		// written are year, month, day, hour, minute and second.
		write((byte) (cTime.get(Calendar.MONTH) + 1));
		write((byte) (cTime.get(Calendar.DATE)));

		write((byte) (cTime.get(Calendar.HOUR_OF_DAY)));
		write((byte) (cTime.get(Calendar.MINUTE)));
		write((byte) (cTime.get(Calendar.SECOND)));
		return true;
	}
	
	/**
	 * 写一包数据
	 */
	public boolean writePacket(byte[] packet, int len) {
		if (packet == null)
			return false;
		if (!hasData(len))
			return false;
		try {
			// If packet is shorter than len, arraycopy throws and false is returned. The cursor
			// does not move, although hasData may already have grown the array.
			System.arraycopy(packet, 0, mData, mCursor, len);
		} catch (Exception e) {
			return false;
		}
		mCursor += len;
		return true;
	}

	/**
	 * 写字节数组
	 */
	public boolean write(byte[] b) {
		if (!hasData(b.length))
			return false;
		// Each byte goes through write(byte), which moves the cursor one step at a time. A null
		// array throws at b.length.
		for (int i = 0; i < b.length; i++) {
			write(b[i]);
		}
		return true;
	}

	/**
	 * 写日期
	 * 
	 * @param date
	 *            '2012-08-26'
	 */
	public boolean write(String date) {
		byte day = 0;
		byte month = 0;
		short year = 0;
		if (null != date) {
			// The input is parsed as year-month-day. A string with fewer than three parts or
			// non-numeric parts throws. A null date writes all-zero fields.
			String[] parts = date.split("-");
			year = (short) Integer.parseInt(parts[0]);
			month = (byte) Integer.parseInt(parts[1]);
			day = (byte) Integer.parseInt(parts[2]);
		}
		if (!hasData(7))
			return false;
		// Seven bytes are written: a 2-byte year, month, day, then three zero bytes. For example,
		// 2012-08-26 gives 2012, 8, 26, 0, 0, 0.
		write(year);
		write(month);
		write(day);
		write((byte) 0);
		write((byte) 0);
		write((byte) 0);
		return true;
	}

}
