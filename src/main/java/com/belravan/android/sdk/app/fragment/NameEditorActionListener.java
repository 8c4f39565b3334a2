/*
 * Handles the keyboard action in the rename field, where search, done or an Enter key-down count
 * as finishing the entry.
 */
package com.belravan.android.sdk.app.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NameEditorActionListener implements TextView.OnEditorActionListener {
    final RegistrationFragment outer;
    final String originalName;

    NameEditorActionListener(RegistrationFragment outer, String originalName) {
        this.outer = outer;
        this.originalName = originalName;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId,
                                  final KeyEvent event) {

        boolean dialogDone = false;

        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Non-empty text returns true, marking the action as handled. Empty text is replaced
            // with the name the dialog opened with, and false is returned so the framework's
            // default handling runs. Any other action also returns false.
            if (v.getText().length() > 0) {
                dialogDone = true;
            } else {
                v.setText(originalName);
            }
        }
        return dialogDone;
    }
}
