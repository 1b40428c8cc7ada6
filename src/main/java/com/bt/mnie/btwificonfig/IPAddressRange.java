package com.bt.mnie.btwificonfig;

import java.util.List;
import java.util.Vector;

/**
 * @brief - Secondary component that holds the valid or invalid IP address
 *          ranges for an SSID.
 */
class IPAddressRange {

	private List<String> mRanges = new Vector<String>();

	public IPAddressRange() {
		// Empty constructor
	}

	public void add(String iprange) {
		mRanges.add(iprange);
	}

	public boolean contains(String ipaddress) {
		return false;
	}
}
