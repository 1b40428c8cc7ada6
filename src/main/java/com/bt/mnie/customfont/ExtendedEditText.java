/*
 * Edit text that sees the back key before the input method does, records it in a public flag, and
 * then lets normal handling continue.
 */
package com.bt.mnie.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ExtendedEditText extends EditText 
{
    public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    public ExtendedEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExtendedEditText(Context context) 
    {
        super(context);
    }
    
    /**
     * Set to true on a back key and not cleared anywhere in this class, so it stays true once set.
     */
    public boolean KeyboardDismissed;
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {  
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        { 
	    	// Both the down and the up event of one back press pass through here, so each is
	    	// dispatched to the view.
	    	dispatchKeyEvent(event);	    	
	    	KeyboardDismissed = true;
	    	return false;
        }    
        
        return super.onKeyPreIme(keyCode, event);
    }    
    
    
    
}
