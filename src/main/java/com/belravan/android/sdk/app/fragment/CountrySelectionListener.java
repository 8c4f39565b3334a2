/*
 * Copies each spinner selection into the fragment's registration info. It stores both the country
 * text shown and the key at the same index in countryCodes.
 */
package com.belravan.android.sdk.app.fragment;

import android.view.View;
import android.widget.AdapterView;

class CountrySelectionListener implements AdapterView.OnItemSelectedListener {

    final RegistrationFragment outer;
    CountrySelectionListener(RegistrationFragment outer) {
        this.outer = outer;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // Store the selected country text and its matching country key.
        String countrySelected = parent.getItemAtPosition(pos).toString();
        outer.registrationInfo.setCountryName(countrySelected);
        // The display list and countryCodes must share positions: picking position 3 stores
        // countryCodes[3].
        outer.registrationInfo.setCountryKey(outer.countryCodes[pos]);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


}
