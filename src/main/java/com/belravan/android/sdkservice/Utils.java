package com.belravan.android.sdkservice;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
	
	private static int[] supportedSDKLevels;
	public static final Integer[] EMPTY_INTEGER_OBJECT_ARRAY = {};
	
    public static String byteArrayToHexString(byte[] b) {
		if(b == null) {
			return null;
		}
		
	      char hexDigit[] = {
		            '0', '1', '2', '3', '4', '5', '6', '7',
		            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		    };
		 
	        StringBuilder sb = new StringBuilder(b.length * 2);
	        for (int i = 0; i < b.length; i++) {
	            sb.append(hexDigit[(b[i] & 0xf0) >> 4])
	                    .append(hexDigit[b[i] & 0x0f])
	                    .append(' ');
	        }
	        return sb.toString();
	    }
    
    public static byte[] hexStringToByteArray(String s) {
    	StringBuilder outString = new StringBuilder();
    	int nChar = s.length();
    	byte[] result = new byte[nChar/ 2];
    	for (int i = 0; i < nChar; i=i+2) {
    		result[i/2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
    							+ (Character.digit(s.charAt(i+1), 16)));
    	}
    	return result;
    }
	
	public static String getClientSdkVersion() {
		StringBuilder appVersion = new StringBuilder();
		String versionName = "1.1.2";
		int versionCode = 398;
		appVersion.append(versionName);
		appVersion.append(" (");
		appVersion.append(versionCode);
		appVersion.append(")");
		return appVersion.toString();
	}
	
	public static String getClientSdkTitle() {
		String title = "LS Smartpen Client SDK";
        return title;
	}
	
	public static int willSupportRequestedSDKLevels(int[] levels) {
		
        // Place the supported SDK Levels into an array
        int[] sdkLevels = Utils.getSupportedSDKLevels();

        // The client must request at least as many levels as the service supports
        if (levels.length < sdkLevels.length) {
            return SupportFeaturesError.UPDATE_CLIENT;
        }

        // Put the SDK Service's list of sdk levels in a HashSet
        Set<Integer> sdkLevelsSet = new HashSet<Integer>(Arrays.asList(Utils.toObject(sdkLevels)));

        // Convert the int[] into an array of Integers and place them in the HashSet
        sdkLevelsSet.addAll(Arrays.asList(Utils.toObject(levels)));

        // If the requested levels added nothing to the HashSet, all of them are supported
        return sdkLevelsSet.size() == sdkLevels.length ? SupportFeaturesError.SUPPORTED : SupportFeaturesError.UPDATE_SDK;
    }
	
	
	//To Object Array
    public static Integer[] toObject(final int[] array) {
        if (array == null) {
            return null;
        } else if (array.length == 0) {
            return EMPTY_INTEGER_OBJECT_ARRAY;
        }
        final Integer[] result = new Integer[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }
    
    public static int[] getSupportedSDKLevels() {
        if (supportedSDKLevels == null) {
            supportedSDKLevels = new int[] { 	Constants.BASE_SDK_LEVEL,
    											Constants.FIRMWARE_460_SUPPT,
    											Constants.SDK_LEVEL_105
            };
        }
        return supportedSDKLevels;
    }

}
