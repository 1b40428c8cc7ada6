/*
 * Receives the outcome of a login attempt, either success or a LoginError.
 */
package com.bt.engine.login;

import com.bt.engine.model.LoginError;

public interface LoginCompleteListener {

    void onLoginSuccessful();

    void onLoginFailed(LoginError loginError);
}
