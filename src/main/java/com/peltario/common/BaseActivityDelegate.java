/*
 * Holds a presenter and binds this delegate's views to the content view of the presenter's view.
 * onCreate must come first, because onDestroy and getString rely on the binder and presenter it
 * sets.
 */
package com.peltario.common;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseActivityDelegate<V extends BaseView, P extends BasePresenterImpl<V>> {

    protected P presenter;

    private Unbinder viewBinder;

    public void onCreate(P presenter) {
        this.presenter = presenter;
        viewBinder = ButterKnife.bind(this, this.presenter.getView().getContentView());
    }

    public void onDestroy() {
        viewBinder.unbind();
    }

    public String getString(int resId) {
        return presenter.getView().getContentView().getContext().getString(resId);
    }
}
