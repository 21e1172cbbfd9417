/*
 * A TextView that sets its typeface, in every constructor, to the font FontCache returns for
 * "dincond-black.otf".
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.mltcode.happymoving.utils.FontCache;

public class DinCondBlackTextView extends TextView {

    public DinCondBlackTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public DinCondBlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public DinCondBlackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    /**
     * Runs after the super constructor, so the custom typeface replaces any typeface given through
     * XML attributes.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("dincond-black.otf", context);
        setTypeface(customFont);
    }
}
