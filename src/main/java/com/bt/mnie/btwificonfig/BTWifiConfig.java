/*
 * Holds one parsed configuration: a version number, two text settings, and lists of services and
 * named login methods that the parser fills in document order. Versions default to 0 and the
 * strings to null until they are set.
 */
package com.bt.mnie.btwificonfig;

import java.util.List;
import java.util.Vector;

public class BTWifiConfig {
	
	private int mMajorVersion, mMinorVersion;
	private String BTOpenworldWisprOnly, AppDirectLoginUrl, FONDirectLoginUrl;
	/**
	 * Both lists start empty and only grow. getServices hands out this same list, so callers that
	 * change it change this config.
	 */
	private List<Service> mServices = new Vector<Service>();
	private List<LoginMethod> mLoginMethods = new Vector<LoginMethod>();
	
	public void setMajorVersion(int versionNo) {
		mMajorVersion = versionNo;
	}
	
	public void setMinorVersion(int version) {
		mMinorVersion = version;
	}

	public void addService(Service service) {
		mServices.add(service);
	}
	
	public void addLoginMethod(LoginMethod lm) {
		mLoginMethods.add(lm);
	}
	
	/**
	 * Walks the methods in insertion order and returns the first one whose name matches ignoring
	 * case. For example, "Wispr" finds a method added as "WISPR". It returns null when nothing
	 * matches or the list is empty.
	 */
	public LoginMethod getLoginMethod(String methodName) {
		for(int i = 0; i < mLoginMethods.size(); i++) {
			if(mLoginMethods.get(i).getName().equalsIgnoreCase(methodName)) {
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
		return mServices;
	}
	
	public String getBTOpenworldWisprOnly()
	{
		return this.BTOpenworldWisprOnly;
	}
	
	public void setBTOpenworldWisprOnly(String onlyBtWisprUsers)
	{
		this.BTOpenworldWisprOnly=onlyBtWisprUsers;
	}	
	
	public String getAppDirectLoginUrl()
	{
		return this.AppDirectLoginUrl;
	}
	
	public void setAppDirectLoginUrl(String loginUrl)
	{
		this.AppDirectLoginUrl=loginUrl;
	}
	
}
