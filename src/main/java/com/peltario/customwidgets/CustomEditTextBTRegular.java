/*
 * An editable text field that shows the regular typeface from the app's assets. Each constructor
 * calls init last, so the cached asset font replaces any typeface set from the layout attributes.
 */
package com.peltario.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditTextBTRegular extends AppCompatEditText {
    public CustomEditTextBTRegular(Context context) {
        super(context);
        init(context);
    }

    public CustomEditTextBTRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomEditTextBTRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            // FontHelper caches by asset path, so every widget that asks for this same file shares
            // one Typeface instance.
            FontHelper.SetCustomFont(this, "fonts/BTFont_Rg.ttf", context);
        }
    }
}
