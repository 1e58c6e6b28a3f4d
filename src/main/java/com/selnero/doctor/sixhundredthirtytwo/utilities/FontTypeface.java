package com.selnero.doctor.sixhundredthirtytwo.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts shipped in the app's assets, loaded once per name.
 */
public class FontTypeface {

    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    public static Typeface getTypeFace(Context context, String name) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
