package com.belravan.android.sdkservice.transport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of transport a pen is reached through. The codes are those of
 * com.belravan.android.sdk.response.TransportCode on the service side.
 */
public enum LSTransportType implements Parcelable {
	BLUETOOTH_LE(0);

	private final int code;

	private LSTransportType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Returns the transport type of the given code, or null if no type has it.
	 */
	public static LSTransportType fromCode(int code) {
		for (LSTransportType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
	}

	public static final Parcelable.Creator<LSTransportType> CREATOR = new Parcelable.Creator<LSTransportType>() {
		@Override
		public LSTransportType createFromParcel(Parcel in) {
			return fromCode(in.readInt());
		}

		@Override
		public LSTransportType[] newArray(int size) {
			return new LSTransportType[size];
		}
	};
}
