/*
 * A button that draws its text in the regular typeface loaded from the app's assets. All three
 * constructors finish by calling init, so the asset font wins over any typeface the layout
 * attributes applied.
 */
package com.peltario.customwidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CustomButtonBTRegular extends AppCompatButton {
    public CustomButtonBTRegular(Context context) {
        super(context);
        init(context);
    }

    public CustomButtonBTRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomButtonBTRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Design-tool previews report edit mode and skip the asset load, so they fall back to the
        // default font.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BTFont_Rg.ttf");
            setTypeface(tf);
        }
    }
}
