package com.weigan.loopview;

/**
 * Stand-in for the LoopView library (not served here): told the index of the item picked.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
