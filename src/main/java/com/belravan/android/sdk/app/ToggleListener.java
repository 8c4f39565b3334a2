package com.belravan.android.sdk.app;

/**
 * Told when the user flips the switch of a toggle row in the pen details list.
 */
public interface ToggleListener {

	void onValueChanged(boolean newValue);
}
