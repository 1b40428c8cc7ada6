/*
 * A plain data holder for one hotspot's position, identifiers, display text and a marker count,
 * with a getter and setter for each field.
 */
package com.bt.mnie.hotspot;

import com.google.android.gms.maps.model.LatLng;

class HotspotItem {
    private String title;
    private String info;
    /**
     * Not set by the constructor, so it stays null until setMarkerTitle is called.
     */
    private String markerTitle;
    private LatLng latlng;
    private String uid;
    private String dataset;
	/**
	 * Not set by the constructor, so it reads 0 until setDynamicMarkerValue is called.
	 */
	private int dynamicMarkerValue;
    
	public HotspotItem(LatLng latlng, String uid, String dataset, String title, String info) {
		this.latlng = latlng;
		this.uid = uid;
		this.dataset = dataset;
		this.title = title;
		this.info = info;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getMarkerTitle() {
		return markerTitle;
	}
	public void setMarkerTitle(String markerTitle) {
		this.markerTitle = markerTitle;
	}
	public LatLng getLatlng() {
		return latlng;
	}
	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
	}
	public int getDynamicMarkerValue() {
		return dynamicMarkerValue;
	}
	public void setDynamicMarkerValue(int dynamicMarkerValue) {
		this.dynamicMarkerValue = dynamicMarkerValue;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getDataset() {
		return dataset;
	}
	public void setDataset(String dataset) {
		this.dataset = dataset;
	}
	
	
}
