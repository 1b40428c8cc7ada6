/*
 * Holds one SSID's configuration: the name and whether it is static or a wildcard, the access
 * point type, the login method name, a priority, and separate lists of valid and error IP ranges.
 */
package com.bt.mnie.btwificonfig;

public class SSID {

	public enum NameType { STATIC, WILDCARD};
	public enum APType { UNSECURED, HIDDEN, TTLS };
	public enum Requirement { FIXED, DYNAMIC };

	private NameType mNameType;
	private String mName;
	private APType mAPType;
	private String mLoginMethod;
	private int mPriority;
	/**
	 * Both range holders are created with the object, so the add methods never meet a null holder.
	 */
	private IPAddressRange mValidIPAddressRange = new IPAddressRange();
	private IPAddressRange mErrorIPAddressRange = new IPAddressRange();

	public void setNameType(NameType nt) {
		mNameType = nt;
	}

	public void setName(String n) {
		mName = n;
	}

	public void setAPType(APType at) {
		mAPType = at;
	}

	public void setLoginMethod(String lm) {
		mLoginMethod = lm;
	}

	public void setPriority(int p) {
		mPriority = p;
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

	public int getPriorty() {
		return mPriority;
	}
}
