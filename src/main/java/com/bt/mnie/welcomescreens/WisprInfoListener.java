/*
 * Callback that receives the WisprInfo outcome once a WisprInfoHandler request finishes.
 */
package com.bt.mnie.welcomescreens;

public interface WisprInfoListener
{
	public void onWisprInfoDownloadComplete(WisprInfo wi);		

}
