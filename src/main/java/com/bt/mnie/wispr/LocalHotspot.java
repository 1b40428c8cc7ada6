/*
 * Holds one hotspot's coordinates, name, distance and bubble data for the nearest-hotspot lists,
 * behind plain getters and setters. The distance is the only field compareTo reads, so sorting a
 * list of these needs no comparator.
 */
package com.bt.mnie.wispr;

import com.bt.mnie.btwificonfig.Bubbledata;

/**
 * One hotspot near the user, as listed by the nearest-hotspot lists. Distance is in metres;
 * lists sort nearest first.
 */
public class LocalHotspot implements Comparable<LocalHotspot> {
    /**
     * Metres in one international mile, so 1609.344 m gives 1.0 mile and 804.672 m gives 0.5.
     */
    private static final double METRES_PER_MILE = 1609.344;

    private double lat;
    private double lng;
    private int uid;
    private String name;
    private double distance;
    private Bubbledata bubbledata;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistanceInMiles() {
        return distance / METRES_PER_MILE;
    }

    public Bubbledata getBubbledata() {
        return bubbledata;
    }

    public void setBubbledata(Bubbledata bubbledata) {
        this.bubbledata = bubbledata;
    }

    @Override
    public int compareTo(LocalHotspot other) {
        // Double.compare is negative when this hotspot is nearer, so sorting gives ascending
        // distance; two hotspots at the same distance compare as 0 whatever their names.
        return Double.compare(distance, other.distance);
    }
}
