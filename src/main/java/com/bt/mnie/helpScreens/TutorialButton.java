/*
 * A RelativeLayout that implements View.OnClickListener with an empty onClick; its only
 * constructor passes the context to RelativeLayout.
 */
package com.bt.mnie.helpScreens;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class TutorialButton extends RelativeLayout implements View.OnClickListener {
    

    public TutorialButton(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
    }
}
