package com.bt.mnie.hotspot;

/**
 * Implemented by callers that need to know a map update finished.
 */
interface MapUpdateCompleteListener {
    /**
     * Called when a map update has completed
     */
    void mapUpdateComplete();
}
