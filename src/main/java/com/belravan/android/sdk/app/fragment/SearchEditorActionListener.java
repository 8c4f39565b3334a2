package com.belravan.android.sdk.app.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

/**
 * Class to handle if someone presses enter on the on-screen keyboard.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SectionedListFragment fragment;
    final Button button;
    final String emptyText;

    SearchEditorActionListener(final SectionedListFragment fragment, final Button button, final String emptyText) {
        super();
        this.fragment = fragment;
        this.button = button;
        this.emptyText = emptyText;
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                // This catches hard keyboards and hard Enter hits on soft
                //  keyboards and treats them like the search/done action
                (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Non-empty text triggers the button's click handler and consumes the action by
            // returning true.
            if (view.getText().length() > 0) {
                button.callOnClick();
                return true;
            } else {
                // put the text back in the field if it was empty
                view.setText(emptyText);
                // Returning false leaves the action to the default handling.
                return false;
            }
        }
        // Other actions and keys are not consumed.
        return false;
    }
}
