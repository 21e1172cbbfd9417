/*
 * Rebuilds frames that start and end with 0x7e from chunks of incoming bytes. Bytes that do not
 * yet form a whole frame stay in mBuffer and are joined in front of the next chunk. Each complete
 * frame longer than 16 bytes, counting both flags, is unescaped with ByteUtils.descape and passed
 * to OnLineManager.onTransactData. reset drops any pending bytes.
 */
package com.lanvofen.commcenter.decoder;

import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.network.OnLineManager;
import com.lanvofen.commcenter.utils.ByteUtils;

public class Decoder_808 implements Decoder {
	
	/*数据缓存区大小10K*/
	private static final int MAX_BUFFER_SIZE = 10 * 1024;
	
	private OnLineManager mClient;

	/**
	 * Bytes carried over between decode calls; null when nothing is pending.
	 */
	private byte[] mBuffer;
	
	public Decoder_808(OnLineManager client){
		mClient = client;
	}

	@Override
	public void decode(byte[] data, int len) {
		// Only the first len bytes are copied, so the caller may reuse its buffer.
		byte[] _data = new byte[len];
		System.arraycopy(data, 0, _data, 0, len);
		relDecode(_data);
	}
	
	private void relDecode(byte[] data) {
		if (data == null || data.length <= 0)
			return;
		byte[] _data = addAll(mBuffer, data);
		/*缓存数据已并入_data*/
		mBuffer = null;
		if (_data == null)
			return;
		int len = _data.length;
		// Sixteen bytes or fewer can never hold an accepted frame, so the whole chunk is kept
		// without a size check.
		if (16 >= len) {/*少于正常的数据包,将数据缓存*/
			mBuffer = new byte[len];
			System.arraycopy(_data, 0, mBuffer, 0, len);
		} else {/*正常数据*/
			int start, end;
			start = indexOf(_data, 0, len, (byte) (0x7e));/*查找起始标志*/
			if (-1 == start) {/*数据异常*/
				// With no start flag, the data is kept for the next call unless it exceeds 10K.
				// Above that, mBuffer stays null and the bytes are lost.
				if (len > MAX_BUFFER_SIZE)/*缓存大小超过最大限制，丢弃*/
					return;
				mBuffer = new byte[len];
				System.arraycopy(_data, 0, mBuffer, 0, len);
				return;
			}
			// When two flags sit side by side, start moves to the second one so the pair is not
			// read as an empty frame.
			if (start + 1 < len && (_data[start + 1]) == 0x7e)
				start++;
			end = indexOf(_data, start + 1, len, (byte) (0x7e));/*查找结束标志*/
			/*判断是否获得一帧完整数据*/
			if (-1 != end && end - start + 1 > 16) {
				RecPacketOper oper = new RecPacketOper(_data, len);
				if (start > 0) {
					// Any bytes before the start flag are skipped and dropped.
					oper.skip(start);
				}
				int dataLen = end - start + 1;
				byte[] buf = new byte[dataLen];
				oper.readPacket(buf, dataLen);
				distribute(buf);
				// end now points past the closing flag. With len 30 and end 20, the 9 bytes after
				// the flag are decoded again by recursion.
				end++;
				int leftLen = len - end;
				if (leftLen > 0) {
					buf = new byte[leftLen];
					oper.readPacket(buf, leftLen);
					relDecode(buf);
				}
			} else if (-1 != end) {/*帧过短，丢弃至结束标志，从它重新查找*/
				// The frame is too short, so bytes before end are dropped. The end flag is kept
				// and becomes the start flag for the next search.
				byte[] buf = new byte[len - end];
				System.arraycopy(_data, end, buf, 0, len - end);
				relDecode(buf);
			} else {
				if (len > MAX_BUFFER_SIZE) {/*缓存大小超过最大限制，丢弃*/
					mBuffer = null;
				} else {/*未获得完整一帧，缓存数据*/
					mBuffer = _data;
				}
			}
		}
	}
	
	/**
	 * 分发数据包
	 * @param data
	 */
	private void distribute(byte[] data) {
		if (data == null) {
			return;
		}
		if(mClient != null){
			mClient.onTransactData(ByteUtils.descape(data));
		}
	}
	
	/**
	 * 在字节数组data的[start_id, end_id)范围内查找值为0x7e的下标索引
	 * @return 找到的下标，未找到返回-1
	 */
	private int indexOf(byte[] data, int start_id, int end_id, byte flag) {
		int i = start_id;
		while (i < end_id) {
			if (data[i] == flag) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * 将source byte数组链接到dest byte数组中后面
	 * @param dest the destination array
	 * @param source array from which to copy elements
	 * @return <code>array</code>, with the specified array appended to it
	 */
	public static byte[] addAll(byte[] dest, byte[] source) {
		// If either array is null, a copy of the other is returned. If both are null, the result
		// is null, which relDecode handles by returning.
		if (dest == null) {
			return clone(source);
		}
		if (source == null)
			return clone(dest);
		byte[] newArray = new byte[dest.length + source.length];
		System.arraycopy(dest, 0, newArray, 0, dest.length);
		System.arraycopy(source, 0, newArray, dest.length, source.length);
		return newArray;
	}
	
	/**
	 * Clones an array or returns <code>null</code>
	 * @param array
	 * @return the cloned array, <code>null</code> if <code>null</code> input
	 */
	public static byte[] clone(final byte[] array) {
		if (array == null) {
			return null;
		}
		return array.clone();
	}

	@Override
	public void reset() {
		mBuffer = null;
	}

}
