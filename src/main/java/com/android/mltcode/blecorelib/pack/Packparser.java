/*
 * Reads and writes primitive values at one shared cursor over a byte array supplied by the caller,
 * in little-endian (LH) or big-endian (HL) order. Each sequential read or write moves the cursor
 * forward by the value's size, and skip and move reposition it without any bounds check. A write
 * that would not fit returns false and leaves both the buffer and the cursor unchanged. A
 * multi-byte read that would not fit returns 0 and sets the cursor to the buffer's end, so hasNext
 * turns false. The bit writers OR shifted values into existing bytes, so the bits they target must
 * already be zero.
 */
package com.android.mltcode.blecorelib.pack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packparser {
    /**
     * Index of the next byte to read or write. It may pass buffer.length after skip or move, and
     * the bound checks then treat the buffer as exhausted; a negative value is never checked.
     */
    private int mCursor;
    private byte[] buffer;

    public Packparser(byte[] buffer) {
        this.buffer = buffer;
    }

    public boolean writeByte(byte data) {
        if (mCursor >= buffer.length) {
            return false;
        } else {
            buffer[mCursor++] = data;
        }
        return true;
    }

    /**
     * Writes at an absolute index and leaves the cursor alone. A negative position is not rejected
     * and would throw ArrayIndexOutOfBoundsException.
     */
    public boolean writeByte(byte data, int position) {

        if (position >= buffer.length) {
            return false;
        } else {
            buffer[position] = data;
        }
        return true;
    }

    /**
     * 高低位调换
     *
     * @param data
     * @return
     */
    public boolean writeShortLH(short data) {
        // Needs two free bytes: with length 4 and cursor 3, 3 + 1 >= 4 fails. 0x1234 is written as
        // 34 12.
        if (mCursor + 1 >= buffer.length) {
            return false;
        } else {
            buffer[mCursor++] = (byte) (data & 0xff);
            buffer[mCursor++] = (byte) (data >> 8 & 0xff);
        }
        return true;
    }

    /**
     * Big-endian counterpart: 0x1234 is written as 12 34.
     */
    public boolean writeShortHL(short data) {
        if (mCursor + 1 >= buffer.length) {
            return false;
        } else {
            buffer[mCursor++] = (byte) (data >> 8 & 0xff);
            buffer[mCursor++] = (byte) (data & 0xff);
        }
        return true;
    }

    /**
     * 高低位调换
     *
     * @param data
     * @return
     */
    public boolean writeIntLH(int data) {
        // Needs four free bytes. 0x12345678 is written as 78 56 34 12.
        if (mCursor + 3 >= buffer.length) {
            return false;
        } else {
            buffer[mCursor++] = (byte) (data & 0xff);
            buffer[mCursor++] = (byte) (data >> 8 & 0xff);
            buffer[mCursor++] = (byte) (data >> 16 & 0xff);
            buffer[mCursor++] = (byte) (data >> 24 & 0xff);
        }
        return true;
    }


    public boolean writeIntHL(int data) {
        if (mCursor + 3 >= buffer.length) {
            return false;
        } else {
            buffer[mCursor++] = (byte) (data >> 24 & 0xff);
            buffer[mCursor++] = (byte) (data >> 16 & 0xff);
            buffer[mCursor++] = (byte) (data >> 8 & 0xff);
            buffer[mCursor++] = (byte) (data & 0xff);

        }
        return true;
    }

    /**
     * 跳过几个位, 这里的单位不是byte, 而是次数, 每次增加1个字节
     *
     * @param nextLength
     */
    public void skip(int nextLength) {
        mCursor += nextLength;
    }

    /**
     * 直接移动到某个位置,  这里的单位不是byte, 而是次数
     *
     * @param position
     */
    public void move(int position) {
        mCursor = position;
    }

    /**
     * @param data       写入的数据
     * @param bitLength  当前下面第一个bit位数
     * @param next 是否将长度叠加
     */
    public boolean writeBit8(byte data, int bitLength,boolean next) {
        // Shifts data left by bitLength and ORs it into the current byte, so bits already set stay
        // set, and bits pushed past bit 7 are lost in the byte cast. For example, with an existing
        // byte 0b01, data 0b11 and bitLength 2, the result is 0b1101.
        if (mCursor >= buffer.length)
            return false;
        byte value = (byte) (data << bitLength);
        value |= buffer[mCursor];
        buffer[mCursor] = value;
        if (next) {
            skip(1);
        }
        return true;
    }


    /**
     * @param data       写入的数据
     * @param bitLength  当前下面第二个bit位数, 若大于7则下一个字节
     * @param next 是否将长度叠加
     */
    public boolean writeBit16(byte data, int bitLength,boolean next) {
        // Treats the two bytes at the cursor as one 16-bit field, with bits 0 to 7 in the first
        // byte and bits 8 to 15 in the second. A bitLength of 10 ORs the data, shifted by 2, into
        // the second byte. When next is true the cursor moves past both bytes.
        if (mCursor + 1 >= buffer.length)
            return false;
        if (bitLength > 7) {
            byte value = (byte) (data << (bitLength - 8));
            value |= buffer[mCursor + 1];
            buffer[mCursor + 1] = value;
        } else {
            byte value = (byte) (data << bitLength);
            value |= buffer[mCursor];
            buffer[mCursor] = value;
        }
        if (next) {
            skip(2);
        }
        return true;
    }


    public byte readByte() {
        return hasNext() ? buffer[mCursor++] : 0;
    }

    /**
     * Returns the byte unsigned, from 0 to 255: 0xFF gives 255, where readByte gives -1.
     */
    public int readByteToInt() {
        return hasNext() ? buffer[mCursor++] & 0xff : 0;
    }

    /**
     * 高低位调换
     *
     * @return
     */
    public short readShortLH() {
        if (mCursor + 1 >= buffer.length) {
            mCursor = buffer.length;
            return 0;
        }
        // Each byte is masked before the OR to avoid sign extension. The cast back to short still
        // makes values above 0x7FFF negative.
        short data = (short) (buffer[mCursor] & 0xff | (buffer[mCursor + 1] & 0xff) << 8);
        skip(2);
        return data;
    }

    public short readShortHL() {
        if (mCursor + 1 >= buffer.length) {
            mCursor = buffer.length;
            return 0;
        }
        short data = (short) ((buffer[mCursor] & 0xff) << 8 | buffer[mCursor + 1] & 0xff);
        skip(2);
        return data;
    }

    /**
     * 高低位调换
     *
     * @return
     */
    public int readIntLH() {
        if (mCursor + 3 >= buffer.length) {
            mCursor = buffer.length;
            return 0;
        }
        int data = (buffer[mCursor] & 0xff) |
                (buffer[mCursor + 1] & 0xff) << 8 |
                (buffer[mCursor + 2] & 0xff) << 16 |
                (buffer[mCursor + 3] & 0xff) << 24;
        skip(4);
        return data;
    }

    /**
     * 高低位调换
     *
     * @return
     */
    public long readIntLHToLong() {
        if (mCursor + 3 >= buffer.length) {
            mCursor = buffer.length;
            return 0;
        }
        // Masking with 0xffL widens the top byte to long without sign extension, so the result is
        // unsigned: FF FF FF FF gives 4294967295, where readIntLH gives -1.
        long data = (buffer[mCursor] & 0xff) |
                (buffer[mCursor + 1] & 0xffL) << 8 |
                (buffer[mCursor + 2] & 0xffL) << 16 |
                (buffer[mCursor + 3] & 0xffL) << 24;
        skip(4);
        return data;
    }


    public int readIntHL() {
        if (mCursor + 3 >= buffer.length) {
            mCursor = buffer.length;
            return 0;
        }
        int data = (buffer[mCursor] & 0xff) << 24 |
                (buffer[mCursor + 1] & 0xff) << 16 |
                (buffer[mCursor + 2] & 0xff) << 8 |
                (buffer[mCursor + 3] & 0xff);
        skip(4);
        return data;
    }

    public float readFloatLH() {
        if (mCursor + 3 >= buffer.length) {
            mCursor = buffer.length;
            return 0;
        }

        // Copies four bytes and decodes them as a little-endian IEEE 754 float through ByteBuffer.
        byte[] floatAry = new byte[]{buffer[mCursor], buffer[mCursor + 1], buffer[mCursor + 2], buffer[mCursor + 3]};
        skip(4);
        return ByteBuffer.wrap(floatAry).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public boolean hasNext() {
        return mCursor < buffer.length;
    }

    /**
     * True when at least length bytes remain. With a 10-byte buffer and the cursor at 8, a length
     * of 2 passes (9 < 10) and a length of 3 fails.
     */
    public boolean hasNextLength(int length){
        return mCursor + length - 1 < buffer.length;
    }
}
