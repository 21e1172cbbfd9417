package com.android.mltcode.blecorelib.imp;

/**
 * Turns the bytes of notifications into the band's answers.
 */
public interface IDecoder {
    void decode(int length, byte[] data, CmdHandler handler);
}
