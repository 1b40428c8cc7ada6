/*
 * A fragment that implements View.OnClickListener with an onClick that does nothing.
 */
package com.bt.mnie.helpScreens;

import android.view.View;

import androidx.fragment.app.Fragment;

public class TutorialsFrag extends Fragment implements View.OnClickListener{

    @Override
    public void onClick(View v) {
    }
}
