/*
 * Holds one shared default array of the integers 3, 4 and 5.
 */
package com.belravan.android.sdk.app;

public class PenConstants {

    public static final int[] defaultValues = {3, 4, 5};

}
