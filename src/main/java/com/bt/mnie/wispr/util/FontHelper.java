/*
 * Applies typefaces loaded from app assets to text views. Each loaded Typeface is kept in a static
 * map keyed by asset path, so a font file is read once per process. The activity-wide method scans
 * the activity's root layout and sends matching views through the same cached loader.
 */
package com.bt.mnie.wispr.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bt.mnie.customfont.CustomText;

import java.util.HashMap;

public class FontHelper
{
	/**
	 * Shared by both SetCustomFont overloads and kept for the life of the process; entries are
	 * never removed.
	 */
	private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();
	
    public static void SetCustomFont(Button textView, String fontAssetName, Context context)
    {
        Typeface customFont = null;
        
        // On a miss the font is built from the context's assets and stored, so later calls with
        // the same name skip asset loading.
        if(fontCache.containsKey(fontAssetName))
        {
        	customFont = fontCache.get(fontAssetName);
        }
        else
        {
        	customFont = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        	fontCache.put(fontAssetName, customFont);
        }
    	
        textView.setTypeface(customFont);
    }

    public static void SetCustomFont(TextView textView, String fontAssetName, Context context)
    {
    	Typeface customFont = null;
        
        if(fontCache.containsKey(fontAssetName))
        {
        	customFont = fontCache.get(fontAssetName);
        }
        else
        {
        	customFont = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        	fontCache.put(fontAssetName, customFont);
        }
    	
        textView.setTypeface(customFont);
    }

    public static void SetAllFontsInActivity(Activity activityToChange, String fontAssetName)
    {
        // Treats the first child of the decor view as the layout root and visits only its direct
        // children; nested views are not reached.
        final ViewGroup root_layout = (ViewGroup) ((ViewGroup) activityToChange.getWindow().getDecorView()).getChildAt(0);
        final int btnCount = root_layout.getChildCount();
        for (int i = 0; i < btnCount; i++)
        {
            final View v = root_layout.getChildAt(i);
            // Exact class-name match, so subclasses of CustomText are skipped.
            if (v.getClass().getName().equals(CustomText.class.getName()))
            {
                SetCustomFont((CustomText) v, fontAssetName, activityToChange);
            }
        }
    }
}
