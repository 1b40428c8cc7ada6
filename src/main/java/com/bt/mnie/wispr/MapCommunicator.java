/*
 * Map screen operations: turning location off, finding the user, reading the centre.
 */
package com.bt.mnie.wispr;

import com.google.android.gms.maps.model.LatLng;

public interface MapCommunicator {
    void disableLocation();

    void findMe();

    LatLng getCentre();
}
