package com.belravan.android.sdk.app.fragment;

import android.view.View;

import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.android.sdk.app.analytics.EventName;
import com.belravan.android.sdk.app.analytics.EventProperty;

import org.json.JSONObject;

/**
 * Listener when the user hits the continue button from the welcome screen
 */
class WelcomeContinueClickListener implements View.OnClickListener {
    final WelcomeFragment fragment;

    WelcomeContinueClickListener(final WelcomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        //fire off an AE indicating scan for pens
        try {
            // Logging errors are swallowed so the click still proceeds.
            PenInfoActivity activity = (PenInfoActivity) fragment.getActivity();
            JSONObject args = new JSONObject();
            args.put(EventProperty.kLSCAE_OOBE_Prop_Panel.getValue(), EventProperty.kLSCAE_OOBE_Prop_Panel_OOBE1.getValue());
            activity.logAnalyticsEvent(EventName.kLSCAE_OOBE_ScanForPens, args);
        } catch (Exception e) {
        }
        //first time clicking, scan for pens, after that, show the not connected screen
        if (fragment.continueClickCount > 0) {
            fragment.showNotConnectedWelcome();
        } else {
            ((PenInfoActivity) fragment.getActivity()).startPenScan();
            // After the first scan the count is 1, so the next click takes the not-connected
            // branch. A new fragment instance starts again at 0.
            fragment.continueClickCount++;
        }
    }
}
