/*
 * Loads each asset typeface only once and then reuses it. SetCustomFont looks the path up in a
 * static map; on a miss it creates the Typeface and stores it, and in both cases it applies the
 * Typeface to the given view.
 */
package com.peltario.customwidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

class FontHelper {

    /**
     * The map is keyed by asset path, and entries stay for the life of the process because nothing
     * removes them.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    static void SetCustomFont(TextView textView, String ttfFileName, Context context) {
        Typeface typeface;
        if (fontCache.containsKey(ttfFileName)) {
            typeface = fontCache.get(ttfFileName);
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), ttfFileName);
            fontCache.put(ttfFileName, typeface);
        }
        textView.setTypeface(typeface);
    }


}
