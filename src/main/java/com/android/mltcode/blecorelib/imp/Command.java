package com.android.mltcode.blecorelib.imp;

import java.util.UUID;

/**
 * One GATT operation queued on a Device: a write of data to a characteristic, or the
 * subscription to a characteristic's notifications.
 */
public class Command {
    public UUID serviceUUID;
    public UUID characteristicUUID;
    public CommandType type;
    public byte[] data;
    public String tag;
    /** milliseconds to wait before the operation */
    public int delay;

    public static Command newInstance() {
        return new Command();
    }

    public enum CommandType {
        WRITE, WRITE_NO_RESPONSE, ENABLE_NOTIFY
    }

    /**
     * Told how a command went. For ENABLE_NOTIFY, success is called again for every
     * notification of the characteristic, with the characteristic as data.
     */
    public interface Callback {
        void success(CmdHandler cmdHandler, Command command, Object data);

        boolean timeout(CmdHandler cmdHandler, Command command);

        void error(CmdHandler cmdHandler, Command command, String errInfo);
    }
}
