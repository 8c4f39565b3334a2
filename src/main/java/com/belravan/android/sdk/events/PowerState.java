/*
 * The three power states a PowerEvent can hold.
 */
package com.belravan.android.sdk.events;

/**
 * Power states
 */
enum PowerState {
    ON,
    OFF,
    FORCED_OFF
}
