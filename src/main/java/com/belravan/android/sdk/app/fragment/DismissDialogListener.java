/*
 * Handles the cancel button of the unpair confirmation dialog built in SectionedListFragment. A
 * click closes the dialog, and nothing else is changed.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final SectionedListFragment fragment;
    final String deviceName;
    final Activity activity;

    DismissDialogListener(SectionedListFragment fragment, String devName, Activity theActivity)
    {
        this.fragment = fragment;
        this.deviceName = devName;
        this.activity = theActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The dialog is closed only while the activity is non-null, not finishing and not
        // destroyed. Otherwise the click does nothing.
        if ((activity != null) && (!activity.isFinishing()) && !activity.isDestroyed())
        {
            dialog.dismiss();
        }                    
    }
}
