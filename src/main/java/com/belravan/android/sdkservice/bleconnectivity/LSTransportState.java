/*
 * Four transport states; their declaration order fixes each constant's ordinal value.
 */
package com.belravan.android.sdkservice.bleconnectivity;

public enum LSTransportState {
	LSTransState_Invalid,
	LSTransState_Inactive, 
	LSTransState_Active,
	LSTransState_Paused
};
