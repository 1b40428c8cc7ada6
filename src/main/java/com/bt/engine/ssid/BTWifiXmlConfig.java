/*
 * Holds one parsed Wi-Fi configuration: major and minor version, services in the order their end
 * tags were read, named login methods and a few top-level settings. ConfigParser's listeners call
 * the setters and add methods during parsing, and callers read the result back.
 */
package com.bt.engine.ssid;

import java.util.List;
import java.util.Vector;

public class BTWifiXmlConfig {
    private int mMajorVersion;
    private int mMinorVersion;
    /**
     * The lists start empty, so a config whose parse read nothing still returns empty lists rather
     * than null.
     */
    private List<Service> mServices = new Vector<Service>();
    private List<LoginMethod> mLoginMethods = new Vector<LoginMethod>();
    private String BTOpenworldWisprOnly;
    private String AppDirectLoginUrl;
    private String FONDirectLoginUrl;
    private int omnitureSampling;

    public void setMajorVersion(int version) {
        mMajorVersion = version;
    }

    public void setMinorVersion(int version) {
        mMinorVersion = version;
    }

    public void addService(Service service) {
        mServices.add(service);
    }

    public void addLoginMethod(LoginMethod login) {
        mLoginMethods.add(login);
    }

    /**
     * Linear, case-insensitive search that returns the first match; for example a method added as
     * Portal is found by portal. Returns null when no name matches.
     */
    public LoginMethod getLoginMethod(String name) {
        for (int i = 0; i < mLoginMethods.size(); i++) {
            LoginMethod m = mLoginMethods.get(i);
            if (m.getName().equalsIgnoreCase(name)) {
                return mLoginMethods.get(i);
            }
        }
        return null;
    }

    public int getMajorVersion() {
        return mMajorVersion;
    }

    public int getMinorVersion() {
        return mMinorVersion;
    }

    public List<Service> getServices() {
        // Returns the live list, so changes made by the caller alter this config.
        return mServices;
    }

    public String getBTOpenworldWisprOnly() {
        return BTOpenworldWisprOnly;
    }

    public void setBTOpenworldWisprOnly(String btOPENWorldWisprOnly) {
        this.BTOpenworldWisprOnly = btOPENWorldWisprOnly;
    }

    public String getAppDirectLoginUrl() {
        return AppDirectLoginUrl;
    }

    public void setAppDirectLoginUrl(String appDirectLoginUrl) {
        this.AppDirectLoginUrl = appDirectLoginUrl;
    }

    public int getOmnitureSampling() {
        return omnitureSampling;
    }

    public void setOmnitureSampling(int omnitureSampling) {
        this.omnitureSampling = omnitureSampling;
    }
}
