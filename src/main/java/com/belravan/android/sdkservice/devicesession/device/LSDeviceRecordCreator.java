/*
 * Factory behind LSDeviceRecord.CREATOR that rebuilds a record from a Parcel and allocates empty
 * record arrays.
 */
package com.belravan.android.sdkservice.devicesession.device;

import android.os.Parcel;
import android.os.Parcelable;

final class LSDeviceRecordCreator implements Parcelable.Creator<LSDeviceRecord> {

	public LSDeviceRecord createFromParcel(Parcel p) {
		return new LSDeviceRecord(p);
	}

	public LSDeviceRecord[] newArray(int size) {
		return new LSDeviceRecord[size];
	}

}
