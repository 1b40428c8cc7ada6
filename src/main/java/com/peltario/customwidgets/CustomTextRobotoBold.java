/*
 * A text view that uses the bold Roboto typeface bundled in the app's assets. All constructors run
 * init, which applies the font through FontHelper's path-keyed cache outside design-tool previews.
 */
package com.peltario.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextRobotoBold extends AppCompatTextView {
    public CustomTextRobotoBold(Context context) {
        super(context);
        init(context);
    }

    public CustomTextRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextRobotoBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            FontHelper.SetCustomFont(this, "fonts/Roboto-Bold.ttf", context);
        }
    }
}
