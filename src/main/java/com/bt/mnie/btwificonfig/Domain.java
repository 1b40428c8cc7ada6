/*
 * Holds one user domain's name and its opt-in and opt-out URLs, set during parsing.
 */
package com.bt.mnie.btwificonfig;

public class Domain {

	private String mName, mOptInUrl, mOptOutUrl;
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setOptInUrl(String url) {
		mOptInUrl = url;
	}
	
	public void setOptOutUrl(String url) {
		mOptOutUrl = url;
	}
	
}
