/*
 * Callback interface whose single method signals that map setup has finished.
 */
package com.bt.mnie.hotspot;

public interface MapSetupCompleteListener {
    void onMapSetupComplete();
}
