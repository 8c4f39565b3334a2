/*
 * Three LED colors, with no codes or methods attached.
 */
package com.belravan.android.sdk.bleconnectivity;

public enum LedColor {
    RED,
    GREEN,
    BLUE;
}
