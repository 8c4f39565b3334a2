/*
 * Handles the Continue button of the companion-app install page. It logs an analytics event with
 * kLSCAE_From_OOBE set to true, then sends the user to the companion app's store listing. The
 * market scheme is tried first and, if no app handles it, the Play Store web page is opened
 * instead. Analytics failures are swallowed so navigation still happens.
 */
package com.belravan.android.sdk.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.android.sdk.app.analytics.EventName;
import com.belravan.android.sdk.app.analytics.EventProperty;

import org.json.JSONObject;

class LsPlusContinueListener implements View.OnClickListener {
    final LsPlusInstallFragment fragment;

    LsPlusContinueListener(LsPlusInstallFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {

        PenInfoActivity activity = (PenInfoActivity) fragment.getActivity();
        // A null activity makes logEvent throw a NullPointerException, which this catch absorbs
        // along with JSON errors.
        try {
            JSONObject propertiesJson = new JSONObject();
            propertiesJson.put(EventProperty.kLSCAE_From_OOBE.getValue(), true);
            activity.logEvent(EventName.kLSCAE_LSLink_Get_LSPlus, propertiesJson);
        } catch (Exception e) {
        }

        //Open either redirect URL or the appropriate app store
        if("".length() > 0) {
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(""));
                fragment.startActivity(intent);
            } catch (Exception e) {
                Log.e(LsPlusInstallFragment.TAG, "Error: openRedirect");
                e.printStackTrace();
            }
        } else {
            // Package name used for both the market link and the web store link.
            String appId = "com.belravan.companion";
            if("".length() > 0) {
                appId = "";
            }

            try {
                // The market scheme is handled by an installed store app;
                // ActivityNotFoundException means nothing on the device handles it.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
                fragment.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                //Use Google web app instead
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId));
                fragment.startActivity(intent);
            } catch(Exception e) {
                Log.e(LsPlusInstallFragment.TAG, "Error: openAppStore");
                e.printStackTrace();
            }
        }
    }
}
