package com.bt.mnie.wispr;

/**
 * Route details for one way of travelling to a hotspot (walking, driving, cycling).
 * Only declared as a field type; nothing fills it in this version.
 */
public class DirectionInfo {
}
