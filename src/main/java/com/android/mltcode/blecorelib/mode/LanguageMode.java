/*
 * Declares twenty language constants with no fields or methods of their own.
 */
package com.android.mltcode.blecorelib.mode;

public enum LanguageMode {
    CH, EN, TW_HK, JP, KO, THAI, FR, DE, RU, AR, IT, LATIN, EL, PT, TR, NL, CYRL, IW,
    ES , HI
}
