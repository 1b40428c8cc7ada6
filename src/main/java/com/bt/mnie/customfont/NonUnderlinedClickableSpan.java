/*
 * Clickable span whose click does nothing and whose text is drawn in the paint's link color with
 * no underline.
 */
package com.bt.mnie.customfont;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NonUnderlinedClickableSpan extends ClickableSpan
{
	@Override
	public void onClick(View widget) 
	{
		// nothing to do here
	}	

	@Override 
	public void updateDrawState(TextPaint ds) 
	{
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false); // remove underline
	}
}
