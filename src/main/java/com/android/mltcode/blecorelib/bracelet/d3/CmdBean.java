package com.android.mltcode.blecorelib.bracelet.d3;

/**
 * One frame from the band: its command id, whether it asks for an ACK (1) and its payload.
 */
public class CmdBean {
    private final byte cmdId;
    private final byte requestAck;
    private final byte[] data;

    CmdBean(byte cmdId, byte requestAck, byte[] data) {
        this.cmdId = cmdId;
        this.requestAck = requestAck;
        this.data = data;
    }

    public byte getCmdId() {
        return cmdId;
    }

    public byte getRequestAck() {
        return requestAck;
    }

    public byte[] getData() {
        return data;
    }
}
