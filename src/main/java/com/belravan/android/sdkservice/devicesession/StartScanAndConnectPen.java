/*
 * Runs in the background to ask another installed component to scan for and connect a pen. It
 * sends an implicit activity intent carrying the session's app id and whether the scan is manual.
 * The activity starts only if the package manager resolves a handler.
 */
package com.belravan.android.sdkservice.devicesession;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

class StartScanAndConnectPen extends AsyncTask<Void, Void, Void>
{
	final LSDeviceSession deviceSession;
	/**
	 * Holds false until the constructor overwrites it with the caller's flag.
	 */
	private boolean manualScan = false;
	
	public StartScanAndConnectPen(LSDeviceSession deviceSession, boolean manual)
	{
		this.deviceSession = deviceSession;
		this.manualScan = manual;
		
	}
	protected Void doInBackground(Void... arg0) 
	{     
        Intent intent = new Intent();
        intent.setAction("com.belravan.android.sdk.service.SCAN_AND_CONNECT");
        intent.putExtra(Intent.EXTRA_TEXT, deviceSession.appId);		
        intent.putExtra("isManualScan", manualScan);
        intent.setType("text/plain");
        // This flag is required when an activity is started from a context that is not an
        // Activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        PackageManager packageManager = deviceSession.context.getPackageManager();
        try {
			// If no activity resolves the intent, nothing is started and nothing is logged.
			if (intent.resolveActivity(packageManager) != null) 
			{
				deviceSession.context.startActivity(intent);
			}
		}
        catch (RuntimeException re){
        	// The runtime failure is logged and swallowed, and the task returns null in every
        	// case.
        	Log.e(LSDeviceSession.TAG, "LSDeviceSession - StartScanAndConnectPen PackageManager crash with the following message: " + re.getMessage());
        }
        return null;     
    }
}
