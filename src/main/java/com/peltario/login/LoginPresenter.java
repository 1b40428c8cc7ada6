/*
 * Login presenter adding nothing to what BasePresenterImpl gives it.
 */
package com.peltario.login;

import com.peltario.common.BasePresenterImpl;

public class LoginPresenter extends BasePresenterImpl<LoginContract.LoginView> implements LoginContract.LoginPresenter{

}
