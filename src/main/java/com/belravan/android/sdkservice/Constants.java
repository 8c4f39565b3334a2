package com.belravan.android.sdkservice;

/**
 * These three levels make up the array that Utils.getSupportedSDKLevels returns.
 */
public class Constants {

	/** 
	 * The base SDK level.
	 */
	public static final int BASE_SDK_LEVEL = 3;
	
    /** 
	 * SDK level for firmware 4.60 support.
	 */
	public static final int FIRMWARE_460_SUPPT = 4; 
	
	public static final int SDK_LEVEL_105 = 5;
}
