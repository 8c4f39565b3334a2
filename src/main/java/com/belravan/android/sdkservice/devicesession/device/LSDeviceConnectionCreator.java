/*
 * Factory behind LSDeviceConnection.CREATOR that rebuilds a connection from a Parcel and allocates
 * empty connection arrays.
 */
package com.belravan.android.sdkservice.devicesession.device;

import android.os.Parcel;
import android.os.Parcelable;

final class LSDeviceConnectionCreator implements Parcelable.Creator<LSDeviceConnection> {

	public LSDeviceConnection createFromParcel(Parcel p) {
		return new LSDeviceConnection(p);
	}

	public LSDeviceConnection[] newArray(int size) {
		return new LSDeviceConnection[size];
	}

}
