/*
 * Single-method callback with no arguments or result.
 */
package com.bt.mnie.wispr;

public interface OnFiltersAlteredListener {
    void onFiltersAltered();
}
