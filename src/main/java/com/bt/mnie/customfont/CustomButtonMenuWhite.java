/*
 * Button that loads the Roboto bold font from the app's assets and sets it as its typeface, with
 * all three constructors routing through init after the superclass constructor has run.
 */
package com.bt.mnie.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonMenuWhite extends Button {

	public CustomButtonMenuWhite(Context context) {
        super(context);         
        init(context);
    }

    public CustomButtonMenuWhite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomButtonMenuWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) 
    {
        if (!isInEditMode())
        {
       
            // A fresh Typeface object is created per button instance rather than shared between
            // instances.
            Typeface boldfont1 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"); 
            
            setTypeface(boldfont1);
        }
    }
    
}
