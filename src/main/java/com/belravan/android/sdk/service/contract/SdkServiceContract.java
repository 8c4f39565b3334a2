/*
 * Declares no members of its own; it only extends ClientListener.
 */
package com.belravan.android.sdk.service.contract;

import com.belravan.android.sdk.session.ClientListener;

public interface SdkServiceContract extends ClientListener {
	
}
