package com.belravan.android.sdk.app.fragment;

/**
 * Must be implemented by the activity hosting {@link FirmwareUpdateFragment}.
 */
public interface FragmentInteractionListener {
}
