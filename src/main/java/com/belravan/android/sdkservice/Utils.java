package com.belravan.android.sdkservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
	
	private static int[] supportedSDKLevels;
	public static final Integer[] EMPTY_INTEGER_OBJECT_ARRAY = {};
	
    /**
     * Each byte becomes two uppercase hex digits followed by a space, so {0x0A, 0xFF} gives "0A FF
     * " with a trailing space. null gives null.
     */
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
    
    /**
     * s must have an even length and contain only hex digits. "0AFF" gives {0x0A, (byte) 0xFF}. An
     * odd length throws when charAt(i+1) runs past the end.
     */
    public static byte[] hexStringToByteArray(String s) {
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
        return "LS Smartpen Client SDK";
	}
	
	/**
	 * Returns UPDATE_CLIENT when fewer levels are requested than the service supports. It returns
	 * UPDATE_SDK when any requested level is outside the supported set, and SUPPORTED otherwise.
	 * With supported levels {3,4,5}, the request {3,4,5,6} gives UPDATE_SDK. A null array throws.
	 */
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
    
    /**
     * The same array is returned on every call, so callers must not modify it.
     */
    public static int[] getSupportedSDKLevels() {
        if (supportedSDKLevels == null) {
            supportedSDKLevels = new int[] { 	Constants.BASE_SDK_LEVEL,
    											Constants.FIRMWARE_460_SUPPT,
    											Constants.SDK_LEVEL_105
            };
        }
        return supportedSDKLevels;
    }

	/**
	 * A request to a Binder interface: its token, then each object as writeObject writes it.
	 */
	public static Parcel request(String descriptor, Parcelable... objects) {
		Parcel data = Parcel.obtain();
		// The Stub's enforceInterface checks this token before reading anything else.
		data.writeInterfaceToken(descriptor);
		for (Parcelable object : objects) {
			writeObject(data, object);
		}
		return data;
	}

	/**
	 * Sends a request through a Binder proxy and returns the reply, its exception read.
	 * The request is recycled; the caller recycles the reply.
	 */
	public static Parcel transact(IBinder remote, int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// Flags 0 make this a synchronous call that blocks until the service replies.
			remote.transact(code, data, reply, 0);
			// Throws here if the service wrote an exception instead of writeNoException.
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			// data is recycled on every path, so callers must not reuse a request after sending
			// it.
			data.recycle();
		}
	}

	/**
	 * Writes a Parcelable argument as the Stubs read it: 1 and its contents, or 0 for null.
	 */
	public static void writeObject(Parcel data, Parcelable object) {
		if (object != null) {
			data.writeInt(1);
			object.writeToParcel(data, 0);
		} else {
			data.writeInt(0);
		}
	}

	/**
	 * Reads what writeObject wrote.
	 */
	public static <T> T readObject(Parcel in, Parcelable.Creator<T> creator) {
		return in.readInt() != 0 ? creator.createFromParcel(in) : null;
	}
}
