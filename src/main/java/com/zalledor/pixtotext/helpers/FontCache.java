package com.zalledor.pixtotext.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces by style, made once. No font file ships with the app, so these are the system's
 * default family.
 */
public class FontCache {

    private static HashMap<Integer, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(Context context, int style) {
        Typeface typeface = cache.get(style);
        if (typeface == null) {
            typeface = Typeface.defaultFromStyle(style);
            cache.put(style, typeface);
        }
        return typeface;
    }
}
