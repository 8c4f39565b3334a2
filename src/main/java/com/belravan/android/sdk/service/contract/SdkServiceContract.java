package com.belravan.android.sdk.service.contract;

import com.belravan.android.sdk.client.ClientListener;

public interface SdkServiceContract extends ClientListener {
	
}
