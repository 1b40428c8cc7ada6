/*
 * A button that renders its text in the light typeface from the app's assets. Every constructor
 * calls init after the superclass constructor, so this font overrides any typeface given by layout
 * attributes.
 */
package com.peltario.customwidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CustomButtonBTLight extends AppCompatButton {
    public CustomButtonBTLight(Context context) {
        super(context);
        init(context);
    }

    public CustomButtonBTLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomButtonBTLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            // A new Typeface is created from the asset on every construction, because this class
            // does not use the FontHelper cache.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BTFont_Lt.ttf");
            setTypeface(tf);
        }
    }
}
