/*
 * View contract: exposes its root view and shows or hides a progress indicator.
 */
package com.peltario.common;

import android.view.View;

public interface BaseView {

    View getContentView();

    void showProgress();

    void hideProgress();

}
