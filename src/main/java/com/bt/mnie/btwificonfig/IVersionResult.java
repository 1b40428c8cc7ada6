package com.bt.mnie.btwificonfig;

/**
 * @brief - Setup the listener that looks for sucess or fail  
 */
public interface IVersionResult {
	
	public void onResult(VersionCheckerResult result);
}
