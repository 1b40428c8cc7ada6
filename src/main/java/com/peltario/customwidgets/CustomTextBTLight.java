/*
 * A text view that uses the light asset typeface. Each constructor calls init after the superclass
 * constructor, and init applies the font from the FontHelper cache whenever the view is not in
 * edit mode.
 */
package com.peltario.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextBTLight extends AppCompatTextView {
    public CustomTextBTLight(Context context) {
        super(context);
        init(context);
    }

    public CustomTextBTLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextBTLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            FontHelper.SetCustomFont(this, "fonts/BTFont_Lt.ttf", context);
        }
    }
}
