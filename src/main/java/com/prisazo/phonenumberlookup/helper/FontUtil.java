package com.prisazo.phonenumberlookup.helper;

import android.graphics.Typeface;

/**
 * The one typeface every screen, list row and dialog sets. The app ships no font file, so it is
 * the system sans-serif.
 */
public class FontUtil {
    public static Typeface getTypeface() {
        return Typeface.SANS_SERIF;
    }
}
