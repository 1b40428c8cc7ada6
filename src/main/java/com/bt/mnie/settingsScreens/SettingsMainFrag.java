/*
 * Declares a fragment that implements the click, internet check, link check and wispr info
 * callbacks, each with an empty body, so any result delivered to it is dropped.
 */
package com.bt.mnie.settingsScreens;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.bt.mnie.welcomescreens.CheckInternetConnectionListener;
import com.bt.mnie.welcomescreens.CheckLinkExistsListener;
import com.bt.mnie.welcomescreens.ConsulatewisprInfoListener;
import com.bt.mnie.welcomescreens.WisprInfo;

/**
 * Settings menu
 */
public class SettingsMainFrag extends Fragment implements View.OnClickListener,
        CheckInternetConnectionListener, CheckLinkExistsListener, ConsulatewisprInfoListener {

    /**
     * Ignores which view was tapped and does nothing.
     */
    @Override
    public void onClick(View arg0) {
    }

    @Override
    public void onConsulateWisprInfoDownloadComplete(WisprInfo wispr_info) {
    }

    @Override
    public void CheckInternetConnectionResult(boolean result) {
    }

    @Override
    public void CheckLinkExistsResult(boolean result) {
    }
}
