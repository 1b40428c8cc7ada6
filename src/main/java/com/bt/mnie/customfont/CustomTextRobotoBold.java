/*
 * Text view that delegates font setup to FontHelper.SetCustomFont with the Roboto bold asset path,
 * called from every constructor after the superclass is built and skipped when isInEditMode
 * reports a layout editor preview.
 */
package com.bt.mnie.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bt.mnie.wispr.util.FontHelper;

public class CustomTextRobotoBold extends TextView {

public CustomTextRobotoBold(Context context) {
        super(context);         
        init(context);
    }

    public CustomTextRobotoBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomTextRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) 
    {
        if (!isInEditMode())
        {
        	FontHelper.SetCustomFont(this, "fonts/Roboto-Bold.ttf",context);
        }
		}    

	}
