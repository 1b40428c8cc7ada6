/*
 * Button drawn in Roboto regular with a bold style and its text shown as set; every constructor
 * calls init.
 */
package com.bt.mnie.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonRoboto extends Button {

	 public CustomButtonRoboto(Context context) {
	        super(context);         
	        init(context);
	    }

	    public CustomButtonRoboto(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        init(context);
	    }

	    public CustomButtonRoboto(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        init(context);
	    }
	    
	    private void init(Context context) 
	    {
	        if (!isInEditMode())
	        {
		    	Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
	            // On a regular face, asking for BOLD makes the platform synthesise the bold
	            // weight.
	            setTypeface(customFont,Typeface.BOLD);
	            // Null removes any transformation, such as a theme's all-caps, so the text appears
	            // exactly as given.
	            setTransformationMethod(null);
	        }
	        
		}

	    
}
