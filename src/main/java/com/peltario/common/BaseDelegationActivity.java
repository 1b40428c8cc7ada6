package com.peltario.common;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * An activity that hands its screen logic to a delegate D, which reaches the activity (the view V)
 * through the presenter P. Subclasses may set their layout before super.onCreate: the activity's
 * own views are bound as soon as the layout is set.
 */
public abstract class BaseDelegationActivity<V extends BaseView, P extends BasePresenterImpl<V>, D extends BaseActivityDelegate<V, P>>
        extends AppCompatActivity implements BaseView {

    protected P presenter;

    protected D delegate;

    private Unbinder unbinder;

    protected abstract P getPresenterInstance();

    protected abstract D instantiateDelegateInstance();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = getPresenterInstance();
        presenter.attachView((V) this);
        delegate = instantiateDelegateInstance();
        delegate.onCreate(presenter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        presenter.detachView();
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }
}
