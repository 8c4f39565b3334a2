/*
 * Done button handler. It marks the activity as exit-requested before finishing it, and does
 * nothing once the fragment has no activity.
 */
package com.belravan.android.sdk.app.fragment;

import android.view.View;

import com.belravan.android.sdk.app.PenInfoActivity;

/**
 * Done button. Close the PenInfo activity
 */
class PenInfoDoneListener implements View.OnClickListener {
    final PenInfoFragment fragment;

    PenInfoDoneListener(PenInfoFragment f) {
        this.fragment = f;
    }

    @Override public void onClick(View v) {
        PenInfoActivity activity = (PenInfoActivity)fragment.getActivity();

        if(activity != null) {
            activity.setExitRequested(true);
            activity.finish();
        }
    }
}
