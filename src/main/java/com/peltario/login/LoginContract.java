/*
 * Pairs the login presenter and view interfaces; LoginView adds login start and end callbacks and
 * an activity getter.
 */
package com.peltario.login;

import com.peltario.common.BasePresenter;
import com.peltario.common.BaseView;

public class LoginContract {
    interface LoginPresenter extends BasePresenter<LoginView> {}

    interface LoginView extends BaseView{
        void onLoginStarted();
        void onLoginCompledted();
        LoginActivity getActivity();
    }
}
