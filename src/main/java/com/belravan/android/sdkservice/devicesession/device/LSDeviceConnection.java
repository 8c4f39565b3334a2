/*
 * Holds one device connection: a connection state, the device record, a set of transport
 * connections and four flags for which kinds of pen data to observe. It is Parcelable, but only
 * the device record and the four flags are written and read, so after crossing a Binder the state
 * and transport connections are null. The constructor that takes a Parcel must read fields in the
 * same order that writeToParcel writes them.
 */
package com.belravan.android.sdkservice.devicesession.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.android.sdkservice.transport.LSConnectionState;

import java.util.Set;

public class LSDeviceConnection implements Parcelable {
	private LSConnectionState state;
	private LSDeviceRecord deviceRecord;
	/**
	 * Raw, untyped Set; it is not written to the parcel.
	 */
	private Set transportConnections;
	private boolean observeHoverCoordinates;
	private boolean observeActivePage;
	private boolean observeTapEvents;
	private boolean observeEvents;

	/**
	 * Factory that the listener's Stub uses to rebuild a connection from an incoming transaction.
	 */
	public static final Parcelable.Creator<LSDeviceConnection> CREATOR = new LSDeviceConnectionCreator();

	public LSDeviceConnection() {}

	/**
	 * Reads the record, then four flag bytes, in the same order writeToParcel uses.
	 */
	public LSDeviceConnection(Parcel p) {
		deviceRecord = p.readParcelable(LSDeviceRecord.class.getClassLoader());
		
		// Any non-zero byte counts as true.
		observeHoverCoordinates = (p.readByte() == 0)? false : true;
		observeActivePage = (p.readByte() == 0)? false : true;
		observeTapEvents = (p.readByte() == 0)? false : true;
		observeEvents = (p.readByte() == 0)? false : true;
	}
	
	/**
	 * Returns the same shared CREATOR instance.
	 */
	public static Parcelable.Creator getCreator() {
		return CREATOR;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int describeContents() {
		// Returning 0 declares that no file descriptors are contained.
		return 0;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void writeToParcel(Parcel p, int parcelableFlags) {
		// writeParcelable also records the record's class name, which is why the reading
		// constructor passes LSDeviceRecord's class loader; a null record reads back as null.
		p.writeParcelable(deviceRecord, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		p.writeByte((byte) ((observeHoverCoordinates == false)? 0 : 1));
		p.writeByte((byte) ((observeActivePage == false)? 0 : 1));
		p.writeByte((byte) ((observeTapEvents == false)? 0 : 1));
		p.writeByte((byte) ((observeEvents == false)? 0 : 1));
	}

	public LSConnectionState getState() {
		return state;
	}

	public void setState(LSConnectionState state) {
		this.state = state;
	}

	public LSDeviceRecord getDeviceRecord() {
		return deviceRecord;
	}

	public void setDeviceRecord(LSDeviceRecord deviceRecord) {
		this.deviceRecord = deviceRecord;
	}

	public Set getTransportConnections() {
		return transportConnections;
	}

	public void setTransportConnections(Set transportConnections) {
		this.transportConnections = transportConnections;
	}

	public boolean isObserveHoverCoordinates() {
		return observeHoverCoordinates;
	}

	public void setObserveHoverCoordinates(boolean observeHoverCoordinates) {
		this.observeHoverCoordinates = observeHoverCoordinates;
	}

	public boolean isObserveActivePage() {
		return observeActivePage;
	}

	public void setObserveActivePage(boolean observeActivePage) {
		this.observeActivePage = observeActivePage;
	}

	public boolean isObserveTapEvents() {
		return observeTapEvents;
	}

	public void setObserveTapEvents(boolean observeTapEvents) {
		this.observeTapEvents = observeTapEvents;
	}

	public boolean isObserveEvents() {
		return observeEvents;
	}

	public void setObserveEvents(boolean observeEvents) {
		this.observeEvents = observeEvents;
	}
}
