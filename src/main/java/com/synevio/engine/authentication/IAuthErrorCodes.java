/*
 * String codes for authentication failures: readable labels for local errors, and numeric strings
 * for the WISPR response codes 100 and 255.
 */
package com.synevio.engine.authentication;

public interface IAuthErrorCodes {
    String OTHER_EXCEPTION = "other exception";
    String UNKNOWNERROR = "Unknown Error";
    String TWO_ALREADY_CONNECTED = "TWO_ALREADY_CONNECTED";
    String TWO_CERT_ERROR = "TWO_CERT_ERROR";

    // Wispr error codes
    String WISPR_RESPONSE_CODE_LOGIN_FAILED = "100";
    String WISPR_RESPONSE_CODE_INTERNAL_ERROR = "255";
}
