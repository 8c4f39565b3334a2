/*
 * Base of the transport objects handed to clients. Each one holds a UUID, names, labels, a status
 * text and a count of pending connections behind plain getters and setters. Starting, stopping and
 * LE scanning are left to the subclass.
 */
package com.belravan.android.sdkservice.transport;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.android.sdkservice.bleconnectivity.LSBLETransport;

import java.util.UUID;

/**
 * A transport through which pens are found and reached: its identity and labels, and the
 * scan, start and stop contract. Its only kind is LSBLETransport, which is what crosses the Binder.
 */
public abstract class LSTransport implements Parcelable {
	/**
	 * Protected so subclasses can read it; this class has a setter for it but no getter.
	 */
	protected LSTransportType type;
	private UUID uuid;
	private String shortName;
	private String longName;
	private String shortLabelString;
	private String longLabelString;
	private String statusString;
	/**
	 * Set only from outside; nothing here counts connections or keeps the value from going
	 * negative.
	 */
	private int pendingConnectionCount;

	/**
	 * createFromParcel reads no type marker and always builds an LSBLETransport, so every parcel
	 * read as an LSTransport has to be in that subclass's layout.
	 */
	public static final Parcelable.Creator<LSTransport> CREATOR = new Parcelable.Creator<LSTransport>() {
		@Override
		public LSTransport createFromParcel(Parcel in) {
			return new LSBLETransport(in);
		}

		@Override
		public LSTransport[] newArray(int size) {
			// Sized for the base type so the array can hold any LSTransport.
			return new LSTransport[size];
		}
	};

	public abstract boolean start();

	public abstract boolean stop();

	public abstract void scanLeDevice(Handler leScanTimeoutHandler, boolean enable);

	public void setType(LSTransportType type) {
		this.type = type;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public String getShortLabelString() {
		return shortLabelString;
	}

	public void setShortLabelString(String shortLabelString) {
		this.shortLabelString = shortLabelString;
	}

	public String getLongLabelString() {
		return longLabelString;
	}

	public void setLongLabelString(String longLabelString) {
		this.longLabelString = longLabelString;
	}

	public String getStatusString() {
		return statusString;
	}

	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	public int getPendingConnectionCount() {
		return pendingConnectionCount;
	}

	public void setPendingConnectionCount(int pendingConnectionCount) {
		this.pendingConnectionCount = pendingConnectionCount;
	}
}
