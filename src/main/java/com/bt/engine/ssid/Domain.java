/*
 * Holds one user domain's name and its opt-in and opt-out URLs; ConfigParser's Domain listeners
 * fill it through the setters.
 */
package com.bt.engine.ssid;

public class Domain {
    private String mName;
    private String mOptInUrl;
    private String mOptOutUrl;

    public void setName(String name) {
        mName = name;
    }

    public void setOptInUrl(String optInUrl) {
        mOptInUrl = optInUrl;
    }

    public void setOptOutUrl(String optOutUrl) {
        mOptOutUrl = optOutUrl;
    }

}
