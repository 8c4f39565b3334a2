/*
 * Receives the hand-orientation toggle from the pen details list and passes the new setting to the
 * host PenHomeActivity. If the fragment is detached, it logs an error instead.
 */
package com.belravan.android.sdk.app.fragment;

import android.util.Log;

import com.belravan.android.sdk.app.PenHomeActivity;
import com.belravan.android.sdk.app.ToggleListener;

class HandSettingCallback implements ToggleListener
{
    final SectionedListFragment fragment;
    
    HandSettingCallback(SectionedListFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onValueChanged(boolean newValue)
    {
        PenHomeActivity activity = (PenHomeActivity) fragment.getActivity();
        if (activity != null)
        {
            // A checked toggle means right-handed, which matches setChecked(!isLeftOriented) in
            // populateViews. That is why the value is inverted: true becomes setLeftHanded(false).
            activity.setLeftHanded(!newValue);
        }
        else
        {
            Log.e(SectionedListFragment.TAG, "ToggleSwitchCallback() for Hand Setting - FAILED to switch");
        }
    }
}
