package com.android.mltcode.blecorelib.bracelet.d3;

import com.android.mltcode.blecorelib.pack.Packparser;

/**
 * Sends a file (firmware, UI pack or background picture) to the band. The band leads: it answers
 * the start request (0xC0 [length u32]) with 0xC1 [state][largest chunk u32][offset u32], each
 * chunk (0xC2 [offset u32][bytes]) with 0xC3 [type][next offset u32], the end request (0xC4) with
 * 0xC4, and the check of the whole file with 0xC5 [state]. BandD3Parser passes those replies on.
 */
public class UIupdate {
    private static UIupdate uiUpdate;
    private final CmdSender cmdSender;
    private final byte[] file;
    private int packMaxSize = BandD3Pack.WRITE_SIZE;
    private int offset;

    public UIupdate(CmdSender cmdSender, byte[] file) {
        this.cmdSender = cmdSender;
        this.file = file;
        uiUpdate = this;
    }

    /**
     * The transfer in progress (the last one started).
     */
    public static UIupdate getUiUpdate() {
        return uiUpdate;
    }

    public void sendStartUpdateUI() {
        byte[] payload = new byte[4];
        new Packparser(payload).writeIntLH(file.length);
        send(BandD3Pack.frame(0xC0, 0, payload));
    }

    public void setPackMaxSize(int packMaxSize) {
        this.packMaxSize = packMaxSize;
    }

    /**
     * Where the next chunk starts; returns the part of the file sent, in percent.
     */
    public float setOffset(int offset) {
        this.offset = offset;
        return offset * 100f / file.length;
    }

    /**
     * Sends the chunk at the offset, or the end request once the whole file is out.
     */
    public void writeNextData() {
        if (offset >= file.length) {
            send(BandD3Pack.frame(0xC4, 0, new byte[0]));
            return;
        }
        int size = Math.min(packMaxSize, file.length - offset);
        byte[] payload = new byte[4 + size];
        new Packparser(payload).writeIntLH(offset);
        System.arraycopy(file, offset, payload, 4, size);
        send(BandD3Pack.frame(0xC2, 0, payload));
    }

    /**
     * The band has checked the file: a new start begins again at the file's head.
     */
    public void setHeadLen() {
        offset = 0;
    }

    private void send(byte[] frame) {
        cmdSender.sendUIBytes(frame);
    }
}
