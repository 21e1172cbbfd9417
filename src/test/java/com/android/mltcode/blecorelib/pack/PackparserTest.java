/*
 * Exercises Packparser, a cursor over a byte array that writes and reads shorts, ints, floats,
 * bytes and bit fields in both byte orders. Writes go straight into the array given to the
 * constructor. A write that would not fit returns false and leaves the array unchanged. Reads past
 * the end return 0 and leave the cursor at the end.
 */
package com.android.mltcode.blecorelib.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PackparserTest {

    @Test
    public void writesInBothByteOrdersInPlace() {
        byte[] buffer = new byte[12];
        Packparser packer = new Packparser(buffer);
        assertTrue(packer.writeShortLH((short) 0x1234));
        assertTrue(packer.writeShortHL((short) 0x1234));
        assertTrue(packer.writeIntLH(0x01020304));
        assertTrue(packer.writeIntHL(0x01020304));
        // LH puts the low byte first and HL the high byte first: 0x1234 becomes 34 12, then 12 34,
        // and 0x01020304 becomes 04 03 02 01, then 01 02 03 04.
        assertArrayEquals(new byte[]{0x34, 0x12, 0x12, 0x34, 4, 3, 2, 1, 1, 2, 3, 4}, buffer);
    }

    @Test
    public void writeThatDoesNotFitWritesNothing() {
        byte[] buffer = new byte[4];
        Packparser packer = new Packparser(buffer);
        // move sets the position absolutely: at 3 a short needs two bytes but only one is left.
        packer.move(3);
        assertFalse(packer.writeShortLH((short) -1));
        packer.move(2);
        assertTrue(packer.writeShortLH((short) -1));
        packer.move(1);
        // From position 1 an int needs four bytes but only three remain, so bytes 1 to 3 are left
        // as they were and only the short written at 2 shows as -1 -1.
        assertFalse(packer.writeIntLH(-1));
        assertArrayEquals(new byte[]{0, 0, -1, -1}, buffer);
        packer.move(4);
        assertFalse(packer.writeByte((byte) 1));
    }

    @Test
    public void bitWritesOrIntoTheCurrentBytes() {
        byte[] buffer = new byte[2];
        Packparser packer = new Packparser(buffer);
        // The value is shifted left by the bit offset and ORed in, so 0b101 << 2 puts 0b10100 in
        // byte 0. The false argument leaves the position at 0.
        assertTrue(packer.writeBit8((byte) 0b101, 2, false));
        assertTrue(packer.writeBit16((byte) 1, 0, false));
        // Bit 0 of the 16-bit field ORs 1 into byte 0, giving 0b10101. Bit 10 lands in byte 1 as
        // 0b100 because the low byte comes first. The true argument moves past both bytes, so the
        // next bit write, at the end, fails.
        assertTrue(packer.writeBit16((byte) 1, 10, true));
        assertArrayEquals(new byte[]{0b10101, 0b100}, buffer);
        assertFalse(packer.writeBit8((byte) 1, 0, false));
    }

    @Test
    public void readsBothOrdersAndSignedness() {
        byte[] data = {0x34, 0x12, 0x12, 0x34, -1, -1, -1, -1, 0, 0, (byte) 0x80, 0x3f, -2};
        Packparser parser = new Packparser(data);
        assertEquals(0x1234, parser.readShortLH());
        assertEquals(0x1234, parser.readShortHL());
        parser.move(4);
        assertEquals(-1, parser.readIntLH());
        parser.move(4);
        // The same four 0xFF bytes give -1 when read as an int but 4294967295 when read as an
        // unsigned long.
        assertEquals(4294967295L, parser.readIntLHToLong());
        // The bytes 00 00 80 3F in little-endian order are 0x3F800000, the IEEE 754 float 1.0.
        assertEquals(1.0f, parser.readFloatLH(), 0f);
        parser.move(12);
        assertEquals(-2, parser.readByte());
        parser.move(12);
        // The last byte, 0xFE, reads as -2 signed and as 254 through readByteToInt.
        assertEquals(254, parser.readByteToInt());
    }

    @Test
    public void readPastTheEndGivesZeroAndMovesToTheEnd() {
        Packparser parser = new Packparser(new byte[]{1, 2, 3});
        parser.skip(1);
        assertTrue(parser.hasNextLength(2));
        assertFalse(parser.hasNextLength(3));
        // Only two bytes remain, so the int read gives 0 and moves to the end, after which every
        // read gives 0.
        assertEquals(0, parser.readIntLH());
        assertFalse(parser.hasNext());
        assertEquals(0, parser.readByte());
        assertEquals(0, parser.readShortHL());
    }
}
