/*
 * Receives CheckLink's result after its progress dialog is dismissed.
 */
package com.bt.mnie.welcomescreens;

public interface CheckLinkExistsListener {
	public void CheckLinkExistsResult(boolean exists);
	
}
