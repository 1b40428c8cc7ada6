/*
 * Describes one wireless network through setters called after the empty constructor: name, name
 * type, access-point type, login method name and priority. Two IP range lists, valid and error,
 * start empty and only grow.
 */
package com.bt.engine.ssid;

public class SSID {
	private NameType mNameType;
	private String mName;
	private IPAddressRange mValidIPAddressRange = new IPAddressRange();
	private IPAddressRange mErrorIPAddressRange = new IPAddressRange();
	private String mLoginMethod;
	private APType mAPType;
	/**
	 * Stays 0 unless setPriority is called.
	 */
	private int mPriority;
	
	public static enum NameType 
	{
		STATIC,
		WILDCARD
	};
	
	public static enum Requirement 
	{ 
		FIXED,
		DYNAMIC
	};
	public static enum APType 
	{ 
		UNSECURED,
		HIDDEN,
		TTLS
	};
	
	public SSID() {
	}

	public void setNameType(NameType nameType) {
		mNameType = nameType;
	}
	public void setName(String name) {
		mName = name;
	}
	public void setAPType(APType apType) {
		mAPType = apType;
	}
	public void setLoginMethod(String loginMethod) {
		mLoginMethod = loginMethod;
	}
	public void setPriority(int priority) {
		mPriority = priority;
	}
	public void addValidIPRange(String range) {
		mValidIPAddressRange.add(range);
	}
	public void addErrorIPRange(String range) {
		mErrorIPAddressRange.add(range);
	}
	public String getName() {
		return mName;
	}
	
	public NameType getNameType() {
		return mNameType;
	}
	
	public String getLoginMethod() {
		return mLoginMethod;
	}
	
	public APType getAPType() {
		return mAPType;
	}
	
	/**
	 * Higher values sort first; a new entry goes before the first lower one, so equal priorities
	 * keep their list order.
	 */
	public int getPriorty() {
		return mPriority;
	}
}
