package com.bt.mnie.btwificonfig;

import java.util.List;
import java.util.Vector;

/**
 * @brief - Intrinsic component that holds all relevant information relating
 *          to connection and login parameters per SSID. This data would have
 *          been parsed from its corresponding XML config file.
 *          This information is used to determine how it interacts within the
 *          HotSpot web services.
 */
class Service {
	private String mName;
	private List<Domain> mUserDomains;
	private List<SSID> mSSIDs;

	public Service() {
		mUserDomains = new Vector<Domain>();
		mSSIDs = new Vector<SSID>();
	}

	public Service(String name) {
		mName = name;
		mUserDomains = new Vector<Domain>();
		mSSIDs = new Vector<SSID>();
	}

	public void addUserDomain(Domain ud) {
		mUserDomains.add(ud);
	}

	public void addSSID(SSID ss) {
		mSSIDs.add(ss);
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
