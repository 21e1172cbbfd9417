/*
 * A typeface is created from the assets the first time its name is asked for and kept in a static
 * map for the rest of the process.
 */
package com.android.mltcode.happymoving.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font of assets/fonts once.
 */
public class FontCache {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /**
     * Synchronized so that the check and the put on the HashMap cannot interleave between threads.
     */
    public static synchronized Typeface getTypeface(String name, Context context) {
        Typeface typeface = CACHE.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            CACHE.put(name, typeface);
        }
        return typeface;
    }
}
