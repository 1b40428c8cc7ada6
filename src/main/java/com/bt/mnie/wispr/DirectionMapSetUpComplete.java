package com.bt.mnie.wispr;

/**
 * Called when the directions map has been set up.
 */
public interface DirectionMapSetUpComplete {
    void onDirectionMapSetUpComplete();
}
