package com.android.mltcode.blecorelib.imp;

/**
 * The link to the band that runs Commands, one at a time, in order.
 */
public interface Device {
    void writeCmd(Command command);

    void writeCmd(Command.Callback callback, Command command);

    void disconnect();
}
