package com.android.mltcode.happymoving.event;

/**
 * EventBus event: an upload ended (see EventMessageType).
 */
public class EvenActingMessag {
    private final EventMessageType type;

    public EvenActingMessag(EventMessageType type) {
        this.type = type;
    }

    public EventMessageType getType() {
        return type;
    }
}
