package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.TimeStyleMode;

import java.io.Serializable;

/**
 * One item of the band's time page (0x0D) and whether it is shown. Setters chain.
 */
public class TimeStyleItem implements Serializable {
    private SwithMode mode;
    private TimeStyleMode styleMode;

    public SwithMode getMode() {
        return mode;
    }

    public TimeStyleItem setMode(SwithMode mode) {
        this.mode = mode;
        return this;
    }

    public TimeStyleMode getStyleMode() {
        return styleMode;
    }

    public TimeStyleItem setStyleMode(TimeStyleMode styleMode) {
        this.styleMode = styleMode;
        return this;
    }
}
