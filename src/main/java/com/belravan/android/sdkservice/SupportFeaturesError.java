/*
 * Result codes. Utils.willSupportRequestedSDKLevels returns SUPPORTED, UPDATE_CLIENT or UPDATE_SDK
 * from among them.
 */
package com.belravan.android.sdkservice;

public class SupportFeaturesError {
	public static final int SUPPORTED			= 0;
	public static final int UPDATE_SDK			= -1;
	public static final int UPDATE_CLIENT		= -2;
	public static final int UNKNOWN_CLIENT		= -98;
	public static final int API_NOT_SUPPORTED	= -99;
}
