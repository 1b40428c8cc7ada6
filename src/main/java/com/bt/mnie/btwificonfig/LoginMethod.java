package com.bt.mnie.btwificonfig;

/**
 * @brief - Secondary component that holds information relating to the config
 *          data held against various login methods for a service.
 */
public class LoginMethod {
	private String mName;
	private String mXMLSearch;
	private String mLoginURL;
	private String mLogoutURL;
	private String mLoggedInCheck;

	public LoginMethod(String name) {
		mName = name;
	}

	public void setXMLSearch(String xms) {
		mXMLSearch = xms;
	}

	public void setLoginUrl(String url) {
		mLoginURL = url;
	}

	public void setLogoutUrl(String url) {
		mLogoutURL = url;
	}

	public String getName() {
		return mName;
	}

	public void setLoggedInCheck(String lic) {
		mLoggedInCheck = lic;
	}

	public String getLoginUrl() {
		return mLoginURL;
	}
}
