/*
 * Collects IP range strings in insertion order; add keeps duplicates and never checks their
 * format.
 */
package com.bt.engine.ssid;

import java.util.List;
import java.util.Vector;

class IPAddressRange {
	private List<String> mRanges = null;
	
	public IPAddressRange() {
		mRanges = new Vector<String>();
	}
	
	public void add(String range) {
		mRanges.add(range);
	}
	
	public boolean contains(String ipaddress) {
		return false;
	}
}
