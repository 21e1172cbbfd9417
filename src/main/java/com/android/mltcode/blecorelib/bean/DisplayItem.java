/*
 * Serializable holder of one display page: its enable mode, which page it is, its place in the
 * list and whether it shows.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.DisplayAbleMode;
import com.android.mltcode.blecorelib.mode.DisplayMode;

import java.io.Serializable;

/**
 * One page of the band's display list (0x0C).
 */
public class DisplayItem implements Serializable {
    private DisplayAbleMode enabled;
    /**
     * getDisplayBytes sends this as ordinal plus one, so the first DisplayMode goes out as page
     * code 1; a null mode throws there.
     */
    private DisplayMode displayMode;
    /**
     * getDisplayBytes does not read this and sends pages in list order.
     */
    private int index;
    private boolean display;

    public DisplayAbleMode getEnabled() {
        return enabled;
    }

    public void setEnabled(DisplayAbleMode enabled) {
        this.enabled = enabled;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }
}
