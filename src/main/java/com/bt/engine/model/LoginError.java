package com.bt.engine.model;

import com.bt.engine.login.LoginErrorCodes;

/**
 * Why a login request failed. code is the HTTP status, or the number found in the error body;
 * errorCode is LOGIN_ERROR_UNKNOWN unless LoginHandler recognised the error.
 */
public class LoginError {

    private int code;
    private LoginErrorCodes errorCode = LoginErrorCodes.LOGIN_ERROR_UNKNOWN;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public LoginErrorCodes getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(LoginErrorCodes errorCode) {
        this.errorCode = errorCode;
    }
}
