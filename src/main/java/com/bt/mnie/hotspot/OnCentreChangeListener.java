/*
 * Callback interface with one method invoked when the centre changes.
 */
package com.bt.mnie.hotspot;

public interface OnCentreChangeListener {
    void onCentreChanged();
}
