/*
 * Receives CheckInternetConnection's reachability result on the main thread.
 */
package com.bt.mnie.welcomescreens;

public interface CheckInternetConnectionListener {
	public void CheckInternetConnectionResult(boolean connected);
	
}
