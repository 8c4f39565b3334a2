/*
 * Skip button handler; removeInstallFragment drops the install page and notifies the activity that
 * the step is done.
 */
package com.belravan.android.sdk.app.fragment;

import android.view.View;

class LsPlusSkipListener implements View.OnClickListener {
    final LsPlusInstallFragment fragment;

    LsPlusSkipListener(LsPlusInstallFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.removeInstallFragment();
    }
}
