/*
 * Immutable holder for a single date string given at construction.
 */
package com.bt.engine.service;

public class ApiServiceBody {
    final String date;

    public ApiServiceBody(String date) {
        this.date = date;
    }
}
