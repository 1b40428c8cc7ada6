/*
 * Button that, from every constructor, loads the fonts/NewBTBd.ttf asset and applies it as its
 * typeface; the load is skipped when isInEditMode reports a layout editor preview, so the preview
 * keeps the default font.
 */
package com.bt.mnie.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonBold extends Button {
	
	public CustomButtonBold(Context context) {
        super(context);         
        init(context);
    }

    public CustomButtonBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomButtonBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) 
    {
        if (!isInEditMode())
        {
	    	Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/NewBTBd.ttf");
	        setTypeface(customFont);
        }
	}    

}
