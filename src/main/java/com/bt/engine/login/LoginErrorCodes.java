/*
 * Lists login failure categories; LoginHandler sets three of them from server error text.
 */
package com.bt.engine.login;

public enum LoginErrorCodes {
    LOGIN_ERROR_UNKNOWN,
    LOGIN_ERROR_NETWORK_TIMEOUT,
    LOGIN_ERROR_INVALID_USERNAME_PASSWORD,
    LOGIN_ERROR_UPDATE_DEVICEID_FAILED,
    LOGIN_ERROR_NOT_EELIGIBLE;

    private LoginErrorCodes() {
    }
}
