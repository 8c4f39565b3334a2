package com.belravan.android.sdk.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.belravan.lspdf.LSStrokeEncoder;

import java.util.Set;
import java.util.StringTokenizer;

/**
 * Checks whether the device can be used with a smartpen.
 * Returns 0 when compatible, 1 for an unsupported OS or missing native support,
 * 2 when Bluetooth Low Energy is not available.
 */
public class DeviceCompatibilityChecker {

    // for logging
    private static final String tag = DeviceCompatibilityChecker.class.getSimpleName();

    private Context context = null;

    public DeviceCompatibilityChecker(Context context) {
        this.context = context;
    }

    /**
     * Stops at the first deciding check, in this order: a stored paired pen (pass), OS version,
     * native library, then BLE. Result 2 can only arise once the OS and native checks pass.
     */
    public int checkCompatibility() {
        int result = 0;
        boolean missingBluetooth = false;

        // first check if we have a paired pen, if yes skip compatibility check.
        Set retrievedDevices = com.belravan.android.sdk.response.PairedPenStore.getInstance().getDevices(context);
        // Any stored paired pen counts as compatible, so none of the checks below run. A null or
        // empty set falls through to them.
        if (retrievedDevices != null && retrievedDevices.size() != 0) return result;

        int apiVer = Build.VERSION.SDK_INT;
        String osVer = Build.VERSION.RELEASE;

        // Both must hold: an API level of 19 or more, and a release string of 4.4.2 or more.
        if (apiVer < 19 || !isAboveMinimumOSVersion(osVer)) {
            Log.w(tag, "check() - INCORRECT OS apiVer= " + apiVer + ", osVer=" + osVer);
            result = 1;
        } else {
            // A native failure returns 1 at once, so it never mixes with the BLE result.
            if (!hasNdkSupport()) {
                Log.w(tag, "check() - BAD/MISSING NDK SUPPORT OS apiVer= " + apiVer + ", osVer=" + osVer);
                result = 1;
                return result;
            }
            try{
                // final determinate of "pass" or "fail" is based
                // upon the presence of Bluetooth Low Energy hardware support.
                if (!(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))){
                    missingBluetooth = true;
                    Log.w(tag, "check() - INCORRECT HW - DOES NOT SUPPORT BLE");
                }
            } catch(RuntimeException rexcp){
                Log.e(tag, "check() - PackageManager crash while checking for BLE HW with the following message: " + rexcp.getMessage());
                missingBluetooth = true;
            }
        }

        if (missingBluetooth) {
            result = 2;
        }

        return result;
    }

    /**
     * Checks that the native stroke encoder can be linked on this device.
     *
     * @return false if calling the native encoder fails with a LinkageError.
     */
    private boolean hasNdkSupport() {
        try {
            // Only whether the native call links matters, and its output is discarded. Only a
            // LinkageError counts as failure; other exceptions propagate.
            long[] times = {3, 4, 5};
            int[] xs = {1, 2, 3};
            int[] ys = {2, 3, 4};
            LSStrokeEncoder.encodeStroke(times, xs, ys, 12345678L);
        } catch (LinkageError err) {
            return false;
        }
        return true;
    }

    /**
     * @return true if the OS release string is at least 4.4.2; a non-numeric part makes it pass.
     */
    private boolean isAboveMinimumOSVersion(String osVer) {
        boolean aboveMinimumOS = true;
        try{
            // split string based on periods
            StringTokenizer dotSplitter = new StringTokenizer(osVer, ".");

            // Parts are compared left to right. "5.0" passes on major, "4.3" fails on minor,
            // "4.4.2" passes, and an empty string has no tokens and fails.
            if(dotSplitter.hasMoreTokens()) {
                int majorVer = Integer.parseInt(dotSplitter.nextToken());
                if(majorVer > 4) {
                    return aboveMinimumOS;
                }
                if(majorVer < 4) {
                    aboveMinimumOS = false;
                    return aboveMinimumOS;
                }
            }
            if(dotSplitter.hasMoreTokens()) {
                int minorVer = Integer.parseInt(dotSplitter.nextToken());
                if(minorVer > 4) {
                    return aboveMinimumOS;
                }
                if(minorVer < 4) {
                    aboveMinimumOS = false;
                    return aboveMinimumOS;
                }
            }
            // With major and minor both 4, a missing third part fails, and so does "4.4.1".
            if(!dotSplitter.hasMoreTokens() || Integer.parseInt(dotSplitter.nextToken()) < 2) {
                aboveMinimumOS = false;
            }

        } catch(NumberFormatException nfe) {
            // Any parse failure leaves the flag true. For example, "4.4W" passes.
            Log.i(tag, "aboveMinimumOSVersion() - non-numeric os version - " + osVer);
        }
        return aboveMinimumOS;
    }
}
