/*
 * Single-method callback that takes the LocalHotspot to go to.
 */
package com.bt.mnie.wispr;

interface GoToHotspot {
    void goToHotspot(LocalHotspot hotspot);
}
