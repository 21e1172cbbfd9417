package com.android.mltcode.happymoving.event;

/**
 * EventBus event: an upload ended (see EventMessageType).
 */
public class RefreshMessage {
    private final EventMessageType type;

    public RefreshMessage(EventMessageType type) {
        this.type = type;
    }

    public EventMessageType getType() {
        return type;
    }
}
