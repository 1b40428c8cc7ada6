package com.bt.engine.authentication;

/**
 * The credentials for one hotspot login. UserSetUpHandler.retrieveCredentals fills it from the
 * stored preferences; AuthenticationManager posts them to the portal. Both values stay empty when
 * no credentials are stored.
 */
public class AuthRequest {

    private String userName = "";
    private String password = "";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
