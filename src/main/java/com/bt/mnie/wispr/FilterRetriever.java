/*
 * Supplies the current hotspot filter string whenever asked.
 */
package com.bt.mnie.wispr;

public interface FilterRetriever {
    String retrieveFilters();
}
