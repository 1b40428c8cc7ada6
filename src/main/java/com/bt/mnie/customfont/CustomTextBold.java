/*
 * Text view that applies the fonts/NewBTBd.ttf asset as its typeface; each constructor calls init,
 * which does nothing in a layout editor preview, so the preview renders with the default font.
 */
package com.bt.mnie.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

	public class CustomTextBold extends TextView {
		
		public CustomTextBold(Context context) {
	        super(context);         
	        init(context);
	    }
	
	    public CustomTextBold(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        init(context);
	    }
	
	    public CustomTextBold(Context context, AttributeSet attrs) {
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
