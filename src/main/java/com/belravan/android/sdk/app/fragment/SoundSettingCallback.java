package com.belravan.android.sdk.app.fragment;

import android.util.Log;

import com.belravan.android.sdk.app.PenHomeActivity;
import com.belravan.android.sdk.app.ToggleListener;

/**
 * Listener for ToggleSwitch when interacting with the sound setting toggle switch in the Pen Details page
 */
class SoundSettingCallback implements ToggleListener {
    final SectionedListFragment fragment;

    SoundSettingCallback(final SectionedListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onValueChanged(final boolean val) {
        // getActivity() is null once the fragment is detached. The change is then only logged, not
        // applied to the pen.
        PenHomeActivity activity = (PenHomeActivity) fragment.getActivity();
        if (activity != null) {
            activity.setPenNotifications(val);
        } else {
            Log.e(SectionedListFragment.TAG, "ToggleSwitchCallback() for Sound Setting - FAILED to switch");
        }
    }
}
