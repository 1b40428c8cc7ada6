/*
 * Holds permission name strings as constants for use in code.
 */
package com.bt.mnie.wispr;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.bt.mnie.hotspot.permission.MAPS_RECEIVE";
        public static final String contentProviderPermission = "com.bt.mnie.wispr.contentProviderPermission";
    }
}
