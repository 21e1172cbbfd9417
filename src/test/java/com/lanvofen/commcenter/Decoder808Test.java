/*
 * Tests Decoder_808 by feeding it byte chunks and collecting each frame it passes to
 * onTransactData, whole and unescaped. The cases are frames split over several reads, escaped flag
 * bytes inside a frame, and a too-short frame ahead of a full one. It also checks the int round
 * trip in ByteUtil.
 */
package com.lanvofen.commcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanvofen.commcenter.databuffer.ByteUtil;
import com.lanvofen.commcenter.decoder.Decoder_808;
import com.lanvofen.commcenter.network.OnLineManager;
import com.lanvofen.commcenter.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class Decoder808Test {

    private final List<byte[]> frames = new ArrayList<>();
    private final Decoder_808 decoder = new Decoder_808(new OnLineManager() {
        @Override
        public void onTransactData(byte[] frame) {
            frames.add(frame);
        }
    });

    /** a 20-byte frame between its flags, bytes 1 to 18 in between */
    private static byte[] frame() {
        byte[] raw = new byte[20];
        raw[0] = raw[19] = 0x7e;
        for (int i = 1; i < 19; i++) {
            raw[i] = (byte) i;
        }
        return raw;
    }

    @Test
    public void framesSplitAcrossReadsAndEscapedBytesDecode() {
        byte[] raw = frame();
        raw[5] = 0x7e;
        raw[9] = 0x7d;
        byte[] sent = ByteUtils.escape(raw);
        // Only the two inner bytes are escaped, each into two bytes, so 20 + 2 = 22; the outer
        // 0x7e flags stay single.
        assertEquals(22, sent.length);
        byte[] two = new byte[sent.length * 2];
        System.arraycopy(sent, 0, two, 0, sent.length);
        System.arraycopy(sent, 0, two, sent.length, sent.length);

        // Chunks of 7, 23 and 14 bytes. The first frame (indexes 0 to 21) ends inside the second
        // chunk, where the next frame also starts, and the third chunk finishes it.
        decoder.decode(Arrays.copyOfRange(two, 0, 7), 7);
        decoder.decode(Arrays.copyOfRange(two, 7, 30), 23);
        decoder.decode(Arrays.copyOfRange(two, 30, two.length), two.length - 30);

        assertEquals(2, frames.size());
        // The delivered frame keeps its flags and has the escapes undone, so it equals the raw
        // bytes.
        assertArrayEquals(raw, frames.get(0));
        assertArrayEquals(raw, frames.get(1));
    }

    @Test
    public void aShortFrameIsSkippedAndTheNextOneDecodes() {
        byte[] raw = frame();
        // Bytes 0 to 4 form a 5-byte frame with only three zero bytes between its flags. The full
        // frame follows from index 5, and it must be the only one to come out.
        byte[] data = new byte[5 + raw.length];
        data[0] = data[4] = 0x7e;
        System.arraycopy(raw, 0, data, 5, raw.length);

        decoder.decode(data, data.length);

        assertEquals(1, frames.size());
        assertArrayEquals(raw, frames.get(0));
    }

    @Test
    public void fourBytesReadBackAsTheIntWritten() throws Exception {
        assertEquals(0x12345678, ByteUtil.bytesToInt(ByteUtil.getBytes(0x12345678)));
    }
}
