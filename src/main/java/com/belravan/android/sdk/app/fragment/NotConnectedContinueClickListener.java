/*
 * Handles the continue button on the not-connected welcome page: it logs a scan-for-pens analytics
 * event tagged with the OOBE2 panel, then asks the hosting PenInfoActivity to start a pen scan.
 */
package com.belravan.android.sdk.app.fragment;

import android.view.View;

import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.android.sdk.app.analytics.EventName;
import com.belravan.android.sdk.app.analytics.EventProperty;

import org.json.JSONObject;

class NotConnectedContinueClickListener implements View.OnClickListener {
    final WelcomeNotConnectedFragment fragment;

    NotConnectedContinueClickListener(final WelcomeNotConnectedFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        //fire off an AE indicating scan for pens
        try {
            // Any exception while casting, building the JSON arguments or logging is caught and
            // dropped, so an analytics failure does not stop the scan request below.
            PenInfoActivity activity = (PenInfoActivity) fragment.getActivity();
            JSONObject args = new JSONObject();
            args.put(EventProperty.kLSCAE_OOBE_Prop_Panel.getValue(), EventProperty.kLSCAE_OOBE_Prop_Panel_OOBE2.getValue());
            activity.logAnalyticsEvent(EventName.kLSCAE_OOBE_ScanForPens, args);
        } catch (Exception e) {
        }

        // start the pen scan in the parent activity
        ((PenInfoActivity) fragment.getActivity()).startPenScan();
    }
}
