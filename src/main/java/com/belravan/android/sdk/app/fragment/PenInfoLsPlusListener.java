/*
 * Link handler on the pen info screen. It logs the same companion-app analytics event as the
 * install page, but with kLSCAE_From_OOBE set to false, then opens the companion app's store
 * listing. The market scheme is tried first; when no activity handles it, the Play Store web page
 * is opened. Failures of either attempt are logged with the exception under PenInfoFragment's tag
 * rather than reaching the click dispatcher.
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

/**
 * Listener for the LS+ download link.
 * Opens the redirect URL or the app store page.
 */
class PenInfoLsPlusListener implements View.OnClickListener {
    final PenInfoFragment fragment;

    PenInfoLsPlusListener(PenInfoFragment f) {
        this.fragment = f;
    }

    @Override public void onClick(View view) {
        PenInfoActivity activity = (PenInfoActivity) fragment.getActivity();

        // Analytics failures, including a NullPointerException from a detached fragment's null
        // activity, are ignored so navigation still runs.
        try {
            JSONObject propsJson = new JSONObject();
            propsJson.put(EventProperty.kLSCAE_From_OOBE.getValue(), false);
            activity.logEvent(EventName.kLSCAE_LSLink_Get_LSPlus, propsJson);
        } catch (Exception e) {}

        //Open either redirect URL or the appropriate app store
        if("".length() > 0) {
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(""));
                fragment.startActivity(intent);
            } catch (Exception e) {
                Log.e(PenInfoFragment.TAG, "Error: open Redirect URL", e);
            }
        } else {
            String appId = "com.belravan.companion";
            if("".length() > 0) {
                appId = "";
            }

            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
                fragment.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                //Use Google web app instead
                try {
                    // Needs its own try because an exception thrown inside a catch block is not
                    // handled by the sibling catch clauses that follow it.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId));
                    fragment.startActivity(intent);
                } catch (Exception webStoreError) {
                    Log.e(PenInfoFragment.TAG, "Error: opening WebStore", webStoreError);
                }
            } catch(Exception e) {
                Log.e(PenInfoFragment.TAG, "Error: opening AppStore", e);
            }
        }
    }
}
