/*
 * Applies the name typed into the rename dialog: it trims it, cuts it to 127 characters and asks
 * the home activity to set it on the pen. On success it updates the list entry, the paired-pen
 * store and, unless the action bar shows the pen details title, the action bar title. It then
 * dismisses the dialog while the activity is alive and shows a failure or long-name toast; with a
 * null activity the click does nothing.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belravan.android.sdk.app.NameValuePair;
import com.belravan.android.sdk.app.PenHomeActivity;
import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.smartpenutility.R;

/**
 * Click listener to rename the pen
 */
class RenamePenClickListener implements View.OnClickListener {
    final SectionedListFragment fragment;
    final EditText nameField;
    final PenHomeActivity activity;
    final String oldName;
    final NameValuePair penHolder;
    final Context context;
    final Dialog dialog;

    RenamePenClickListener(final SectionedListFragment fragment, final EditText nameField,
                           final PenHomeActivity activity, final String oldName, final NameValuePair penHolder,
                           final Context context, final Dialog dialog) {
        super();
        this.fragment = fragment;
        this.nameField = nameField;
        this.activity = activity;
        this.oldName = oldName;
        this.penHolder = penHolder;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String newName = nameField.getText().toString().trim();
        boolean toastSuccess = false;
        boolean longName = false;
        if (activity != null) {
            // Cleared before any checks, so even an empty or unchanged name marks the rename
            // dialog as closed.
            activity.setPenNameDlgVisible(false);

            // Empty input after trimming, or a name equal to the old one, skips the rename and
            // both toasts below.
            if (newName != null && !newName.equals(oldName) && newName.length() > 0) {
                // Check length of requested pen name
                if (newName.length() > 127) {
                    // Keeps characters 0 to 126; a 200-character entry becomes 127 characters and
                    // sets longName.
                    newName = newName.substring(0, 127);
                    longName = true;
                }
                // The store, list entry and title are changed only when the activity reports that
                // the pen accepted the name.
                if (activity.setPenName(newName)) {
                    // Save the pen with its new name
                    penHolder.setValue(newName);
                    // The store entry is found by the old name and replaced with the new one.
                    PairedPenStore.getInstance().renameDevice(context, null, oldName, newName);
                    // Uses the fragment's current activity rather than the activity field.
                    if (!fragment.getActivity().getActionBar().getTitle().toString()
                            .equals(fragment.getString(R.string.title_pen_details))) {
                        fragment.getActivity().getActionBar().setTitle(newName);
                    }
                    // Redraws the visible rows so the list shows the new value stored in
                    // penHolder.
                    fragment.listView.invalidateViews();
                    toastSuccess = true;
                }
            }

            // Dismiss runs only while the activity is alive, and before any toast is shown.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }

            // The failure toast takes precedence, so a cut-down name that the pen rejects shows
            // only the failure message.
            if (!toastSuccess && newName != null && !newName.equals(oldName) && newName.length() > 0) {
                Toast.makeText(context, R.string.toast_rename_failed, Toast.LENGTH_LONG).show();
            } else if (longName) {
                Toast.makeText(context, R.string.toast_long_name, Toast.LENGTH_LONG).show();
            }
        }
    }
}
