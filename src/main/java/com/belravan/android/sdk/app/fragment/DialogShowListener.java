/*
 * On click, shows the fragment's forget dialog. When the fragment's forgetDialog field is still
 * null, it first asks the fragment to build it through showForgetDialog.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.view.View;

/**
 * Shows the fragment's dialog, creating it first if needed.
 */
class DialogShowListener implements View.OnClickListener{
    final SectionedListFragment fragment;
    final Activity activity;
    DialogShowListener(final SectionedListFragment fragment,
                               final Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }
    @Override
    public void onClick(final View v) {
            if (activity != null) {
                if(fragment.forgetDialog == null) {
                    fragment.showForgetDialog(activity);
                }
                // Showing is skipped while the activity is finishing or destroyed. A null activity
                // skips both building and showing.
                if(!activity.isFinishing() && !activity.isDestroyed()) {
                    fragment.forgetDialog.show();
                }
            }

    }
}
