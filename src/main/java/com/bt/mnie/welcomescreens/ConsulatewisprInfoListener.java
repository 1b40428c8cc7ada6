package com.bt.mnie.welcomescreens;

/**
 * Interface to be implemented by all objects interested in being notified about
 * downloads of the consulate wispr info
 * 
 * 
 */
public interface ConsulatewisprInfoListener {

	/**
	 * Callback interface invoked upon completion of the fetching of the
	 * consulate locations
	 * 
	 * @param consulatesWispr
	 *            The downloaded consulate WisprInfo
	 */
	void onConsulateWisprInfoDownloadComplete(WisprInfo consulatesWispr);

}
