package com.android.mltcode.blecorelib.imp;

import com.android.mltcode.blecorelib.cmd.CmdCallback;
import com.android.mltcode.blecorelib.cmd.CmdSend;

/**
 * What a decoded answer needs: the callbacks to report it to and the sender for follow-up
 * requests (time, battery, ACK).
 */
public class CmdHandler {
    public CmdSend cmdSender;
    private final CmdCallback callbacks;

    public CmdHandler(CmdCallback callbacks) {
        this.callbacks = callbacks;
    }

    public CmdCallback getCallbacks() {
        return callbacks;
    }
}
