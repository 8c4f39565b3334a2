package com.belravan.android.sdk.app.fragment;

import android.widget.CompoundButton;

// Handles the OptInChange .
class OptInChangeListener implements CompoundButton.OnCheckedChangeListener {
    final RegistrationFragment outer;
    OptInChangeListener(RegistrationFragment outer) {
        this.outer = outer;
    }

    /**
     * Opt-in is kept as the string "true" or "false". RegistrationFragment compares against the
     * string "true" when it reads it back.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The toggle is enabled .Setting yes to opt In
            outer.registrationInfo.setOptIn("true");
        } else {
            // The toggle is disabled Setting No to opt In
            outer.registrationInfo.setOptIn("false");
        }


    }
}
