/*
 * Dismisses an AlertDialog on a button click when the fragment's current activity exists and is
 * neither finishing nor destroyed.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Click handler for OnClick events in AlertDialogs
 */
class DismissIfAttachedListener implements DialogInterface.OnClickListener {
    final SectionedListFragment fragment;

    DismissIfAttachedListener(final SectionedListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Looked up at click time, so this is null once the fragment is detached, and the dismiss
        // is then skipped.
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
