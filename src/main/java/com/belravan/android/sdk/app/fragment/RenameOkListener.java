/*
 * Applies the name typed in the rename dialog. The trimmed text is sent to the activity, and on
 * success the label on screen and the paired-pen store both change from the old name to the new
 * one. The dialog flag is cleared, the dialog is dismissed, and a toast reports a failure or a
 * shortened name.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belravan.android.sdk.app.PenHomeActivity;
import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.smartpenutility.R;

/*
     * Listener for ok button in rename dialog.
     */
class RenameOkListener implements View.OnClickListener {
    final RegistrationFragment outer;
    final PenHomeActivity activity;
    final EditText nameField;
    final String originalName;
    final TextView nameView;
    final Context context;
    final Dialog dialog;

    RenameOkListener(final RegistrationFragment outer, final PenHomeActivity activity,
                             final EditText nameField, final String originalName,
                             final TextView nameView, final Context context,
                             final Dialog dialog) {
        this.outer = outer;
        this.activity = activity;
        this.nameField = nameField;
        this.originalName = originalName;
        this.nameView = nameView;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // nameNotTooLong is read only when the rename succeeded, so the long-name toast never
        // replaces the failure toast.
        boolean nameNotTooLong = true;
        boolean renameSuccessful = false;
        if(activity != null) {
            activity.setPenNameDlgVisible(false);
            String penName = nameField.getText().toString().trim();

            // An empty, unchanged or whitespace-only name never reaches setPenName, so it ends
            // with the rename-failed toast.
            if(penName != null && !penName.equals(originalName) && penName.length() > 0) {
                // Names longer than 127 characters are cut.
                if (penName.length() > 127) {
                    nameNotTooLong = false;
                    penName = penName.substring(0, 127);
                }
                if(activity.setPenName(penName)) {
                    nameView.setText(penName);
                    PairedPenStore.getInstance().renameDevice(context, null, originalName, penName);
                    renameSuccessful = true;
                }
            }
        }
        // The dialog closes on every outcome while the activity is alive, before any toast is
        // shown.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
        if(!renameSuccessful) {
            Toast.makeText(context, R.string.toast_rename_failed, Toast.LENGTH_LONG).show();
        } else if (!nameNotTooLong) {
            Toast.makeText(context, R.string.toast_long_name, Toast.LENGTH_LONG).show();
        }

    }
}
