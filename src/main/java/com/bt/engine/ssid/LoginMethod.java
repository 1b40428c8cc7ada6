/*
 * Holds one login method's name, fixed at construction, plus URLs and check strings set
 * afterwards; only the name and login URL can be read back.
 */
package com.bt.engine.ssid;

public class LoginMethod {
	private String mName;
	private String mLoginURL;
	private String mLogoutURL;
	private String mXMLSearch;
	private String mLoggedInCheck;
	
	public LoginMethod(String name) {
		mName = name;
	}
	
	public void setXMLSearch(String xmlSearch) {
		mXMLSearch = xmlSearch;
	}
	
	public void setLoginUrl(String loginUrl) {
		mLoginURL = loginUrl;
	}
	
	public void setLogoutUrl(String logoutUrl) {
		mLogoutURL = logoutUrl;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setLoggedInCheck(String loggedInCheck) {
		mLoggedInCheck = loggedInCheck;
	}
	
	/**
	 * Null until setLoginUrl is called.
	 */
	public String getLoginUrl() {
		return mLoginURL;
	}
}
