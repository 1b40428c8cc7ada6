package com.bt.engine.utils;

/**
 * Class to define the constants 
 * 
 *
 */
public interface IConstants {

	/**
	 * Senders and receivers must use this exact string for the action to match.
	 */
	String ACTION_SSID_ENABLE = "com.bt.wispr.SSID_ENABLE"; 
	
}
