package com.android.mltcode.happymoving.event;

/**
 * EventBus event of a phone-GPS run in progress: distance (Float, m), steps, calorie (kcal)
 * and pace (s/km), the last three Integers.
 */
public class SportProcessMessage {
    private final Object[] objects;

    public SportProcessMessage(Object... objects) {
        this.objects = objects;
    }

    public Object[] getObjects() {
        return objects;
    }
}
