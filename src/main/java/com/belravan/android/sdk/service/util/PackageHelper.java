package com.belravan.android.sdk.service.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PackageHelper {
	
	private static final String TAG = PackageHelper.class.getSimpleName();
	
	public static String getAccountEmails(Context context)
    {
		final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;
		AccountManager manager = AccountManager.get(context); 
		Account[] accounts = manager.getAccounts(); 
		StringBuilder emails = new StringBuilder(); 
		for (Account account : accounts) { 
			if (EMAIL_ADDRESS.matcher(account.name).matches()){
				emails.append(account.name) 
				.append("|");
			}
		}
		// Any match leaves a trailing "|", so the buffer is either empty or at least two
		// characters long; the substring drops that last "|".
		if(emails.toString().length() < 2){ 
			return "";
		} 
		else { 
			return emails.toString().substring(0, emails.toString().length()-1); 
		}
    }
	
	/**
	 * Parse the query string into key/value pairs
	 * @param queryString
	 * @throws UnsupportedEncodingException
	 */
	public static Map parseQueryParams(String queryString) throws UnsupportedEncodingException {
		
		// For "a=1&b&c=x=y" this gives a to "1", b to "", and c to "x=y". A repeated key keeps its
		// last value, "+" decodes to a space, and a null string throws.
		Map queryMap = new HashMap();
		String[] queryParams = queryString.split("&");

		for (String param : queryParams) {
			String[] keyValue = param.split("=", 2);
			String key = URLDecoder.decode(keyValue[0], "UTF-8");
			String value = "";
			if (keyValue.length > 1) {
				value = URLDecoder.decode(keyValue[1], "UTF-8");				
			}
			queryMap.put(key, value);
		}
		return queryMap;
	}
	
	
	/**
	 * Determine whether the given application is installed
	 * @param packageName
	 * @param context
	 * @return true if the application is installed
	 */
	public static boolean isAppInstalled(String packageName, Context context) {
		boolean installed = false;

		PackageManager packageManager = context.getPackageManager();
		// A missing package and a RuntimeException from PackageManager both give false.
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		catch(RuntimeException re) {
			//guard against a RuntimeException thrown by PackageManager
			Log.e(TAG, "isAppInstalled - PackageManager crash with the following message: " + re.getMessage());
			return false;
		}
		return installed;
	}
	
	
	/**
	 * Determine whether the version of the given application is compatible with the running SDK Service
	 * @param packageName
	 * @param context
	 * @return true if the application is compatible 
	 */
	public static boolean isInstalledAppCompatible(String packageName, Context context) {
		boolean supported = false;
		
		// An app counts as compatible when its versionName compares at or above this; a null
		// versionName makes compareVersions return -1, so the app is rejected.
		final String COMPATIBLE_VERSION = "1.0.5";

		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo pi = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (PackageHelper.compareVersions(pi.versionName, COMPATIBLE_VERSION) >= 0) {
				supported = true;
			} else {
				supported = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			supported = false;
		}
		catch(RuntimeException re) {
			//guard against a RuntimeException thrown by PackageManager
			Log.e(TAG, "isInstalledAppCompatible - PackageManager crash with the following message: " + re.getMessage());
			return false;
		}
		return supported;
	}	
	
	
	/**
	 * Returns -1, 0 or 1. Either argument being null gives -1, even when both are null. "1.0.10"
	 * against "1.0.5" gives 1, "1.0" against "1.0.5" gives -1, and "1.0.05" against "1.0.5" gives
	 * 0. A part that is not an integer throws NumberFormatException.
	 */
	public static int compareVersions(String version1, String version2) {
		if(version1 == null || version2 == null) {
			return -1;
		}

		String[] subVersion1 = version1.split("\\.");
		String[] subVersion2 = version2.split("\\.");

		// index stops at the first part that differs as text; if none differs, the version with
		// more parts is the greater one.
		int index = 0;

		// Skip all identical parts.
		for(;index < subVersion1.length && index < subVersion2.length; ++index) {
			if(!subVersion1[index].equals(subVersion2[index])) {
				break;
			}
		}

		// Perform signed numeric comparison, or return difference in number of parts
		// if versions are identical up to this point.
		return (index < subVersion1.length && index < subVersion2.length) ?
				Integer.signum(Integer.valueOf(subVersion1[index]).compareTo(Integer.valueOf(subVersion2[index]))) :
					Integer.signum(subVersion1.length - subVersion2.length);
	}
}
