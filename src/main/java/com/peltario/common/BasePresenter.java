/*
 * Presenter contract: a view is attached, then later detached.
 */
package com.peltario.common;

public abstract interface BasePresenter<V extends BaseView> {

    void attachView(V view);

    void detachView();
}
