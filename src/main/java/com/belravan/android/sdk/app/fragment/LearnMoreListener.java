/*
 * Opens the firmware information web page through a view intent started from the dialog fragment.
 * Any failure, such as no activity handling the intent or a detached fragment, is logged under the
 * dialog's tag instead of being thrown.
 */
package com.belravan.android.sdk.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/// Opens up URL for more information about firmware update
class LearnMoreListener implements View.OnClickListener {
    final FirmwareUpdateFragment dialog;

    LearnMoreListener(FirmwareUpdateFragment f) {
        this.dialog = f;
    }

    @Override public void onClick(View v) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.pen-maker.example/ls3firmware"));
            dialog.startActivity(intent);
        } catch(Exception e) {
            Log.e(FirmwareUpdateFragment.TAG, "Error: openFirmwareInstructions");
            e.printStackTrace();
        }
    }
}
