/*
 * Serializable pair of a message kind and its switch; getMessagePushSwitchBytes sets one mask bit
 * for each pair that is ON.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * Whether the band shows notices of one message kind (0x40).
 */
public class MsgSwith implements Serializable {
    /**
     * Mask bit is this ordinal, except OTHER, which uses bit 31.
     */
    private MessageMode type;
    private SwithMode mode;

    public MessageMode getType() {
        return type;
    }

    public void setType(MessageMode type) {
        this.type = type;
    }

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }
}
