package com.android.mltcode.blecorelib.bracelet.d3;

import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.imp.IDecoder;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.Arrays;

/**
 * Joins the notifications of one characteristic into BandD3Pack frames: a frame may come in
 * several notifications and one notification may hold several frames. Each whole frame whose
 * check matches goes to the parser as a CmdBean; bytes before a frame head, and a frame whose
 * check fails, are dropped.
 */
public class BandD3Decoder implements IDecoder {
    private static final String TAG = "BandD3Decoder";
    private final BandD3Parser parser;
    private byte[] buffer = new byte[0];

    public BandD3Decoder(BandD3Parser parser) {
        this.parser = parser;
    }

    @Override
    public synchronized void decode(int length, byte[] data, CmdHandler handler) {
        byte[] joined = Arrays.copyOf(buffer, buffer.length + length);
        System.arraycopy(data, 0, joined, buffer.length, length);
        buffer = joined;
        int start = 0;
        while (true) {
            while (start < buffer.length && buffer[start] != BandD3Pack.HEAD) {
                start++;
            }
            if (buffer.length - start < BandD3Pack.HEAD_LEN) {
                break;
            }
            int len = (buffer[start + 3] & 0xFF) | (buffer[start + 4] & 0xFF) << 8;
            int end = start + BandD3Pack.HEAD_LEN + len;
            if (end >= buffer.length) {
                break;
            }
            if (BandD3Pack.check(buffer, start + 1, end) != buffer[end]) {
                DebugLogger.w(TAG, "check failed, cmd " + (buffer[start + 1] & 0xFF));
                start++;
                continue;
            }
            CmdBean bean = new CmdBean(buffer[start + 1], (byte) (buffer[start + 2] & BandD3Pack.FLAG_ACK),
                    Arrays.copyOfRange(buffer, start + BandD3Pack.HEAD_LEN, end));
            start = end + 1;
            parser.setCallbacks(handler);
            parser.paserResponse(bean);
        }
        buffer = Arrays.copyOfRange(buffer, start, buffer.length);
    }
}
