/*
 * Holds a named service with the user domains and SSIDs added to it. Both lists start empty and
 * grow only through the add methods, and the getters return the live lists themselves.
 */
package com.bt.engine.ssid;

import java.util.List;
import java.util.Vector;

class Service {

	private String mName;
	private List<Domain> mUserDomains;
	private List<SSID> mSSIDs;
	
	public Service() {
		mUserDomains = new Vector<Domain>();
		mSSIDs = new Vector<SSID>();
	}
	
	public Service(String name) {
		this.mName = name;
		mUserDomains = new Vector<Domain>();
		mSSIDs = new Vector<SSID>();
	}
	
	public void addUserDomain(Domain domain) {
		mUserDomains.add(domain);
	}
	public void addSSID(SSID ssid) {
		mSSIDs.add(ssid);
	}

	public String getName() {
		return mName;
	}

	public List<SSID> getSSIDs() {
		return mSSIDs;
	}
	public List<Domain> getDomains() {
		return mUserDomains;
	}
}
