package com.bt.mnie.btwificonfig;

/**
 * One marker of a premium hotspot update: lat, lng and uid kept as the attribute text they are
 * read from and written back to, with the marker's bubbledata.
 */
class PremiumHotspots {

	private String lat, lng, uid;
	private Bubbledata bubbledata;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Bubbledata getBubbledata() {
		return bubbledata;
	}

	public void setBubbledata(Bubbledata bubbledata) {
		this.bubbledata = bubbledata;
	}
}
