/*
 * Defines the callbacks through which a pen's data reaches a client in another process, and the
 * Binder plumbing for them. A caller holding a Proxy writes each callback into a parcel and
 * transacts it under a fixed code. The receiving process extends Stub, whose onTransact decodes
 * the parcel by that code and calls the same method on itself. Event callbacks carry the session
 * first and answer callbacks carry only their payload. Each call is one transaction whose reply
 * holds no data.
 */
package com.belravan.android.sdkservice.devicesession;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.belravan.android.sdkservice.Utils;
import com.belravan.android.sdkservice.data.BatteryInfo;
import com.belravan.android.sdkservice.data.DocumentInfo;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.android.sdkservice.data.PenTime;
import com.belravan.android.sdkservice.lsdatastore.data.events.ArchiveEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.ButtonEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.DataQueryEndEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.Event;
import com.belravan.android.sdkservice.lsdatastore.data.events.PageEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.StrokeEvent;

import java.util.List;

/**
 * Listens for the pen's data: live and stored events, and the answers to the session's requests
 * (pen info and properties, time, battery, documents, archive).
 */
public interface LSSessionConnectionDataListener extends IInterface {
	public void onDataQueryEndEvent(LSDeviceSession session, DataQueryEndEvent event) throws RemoteException;

	public void onArchiveEvent(LSDeviceSession session, ArchiveEvent event) throws RemoteException;

	public void onButtonEvent(LSDeviceSession session, ButtonEvent event) throws RemoteException;

	public void onCommandResponse(LSDeviceSession session, Event event) throws RemoteException;

	public void onDataEvent(LSDeviceSession session, Event event) throws RemoteException;

	public void onPageEvent(LSDeviceSession session, PageEvent event) throws RemoteException;

	public void onStrokeEvent(LSDeviceSession session, StrokeEvent event) throws RemoteException;

	public void onBatteryInfo(BatteryInfo batteryInfo) throws RemoteException;

	public void onDocumentInfo(DocumentInfo documentInfo) throws RemoteException;

	/**
	 * @param documentList the DocumentListItem of each document on the pen
	 */
	public void onDocumentList(List documentList) throws RemoteException;

	public void onPenInfo(PenInfo penInfo) throws RemoteException;

	public void onPenProperty(String propName, String propData) throws RemoteException;

	public void onPenTime(PenTime penTime) throws RemoteException;

	public void onArchive(int archiveId) throws RemoteException;

	public void onArchiveCounter(int counter) throws RemoteException;

	/**
	 * @param archiveTable the ArchiveInfo of each archived notebook
	 */
	public void onArchiveTable(List archiveTable) throws RemoteException;

	public void onPropertySet(boolean success) throws RemoteException;

	/**
	 * Data listener Stub: each argument object travels as a flag and its contents,
	 * an Event as a Parcelable with its class name, a List with writeList.
	 */
	public static abstract class Stub extends Binder implements LSSessionConnectionDataListener {

		/**
		 * Sent as the interface token and returned for INTERFACE_TRANSACTION; Stub and Proxy must
		 * share it exactly or enforceInterface rejects the call.
		 */
		private static final String DESCRIPTOR = "com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener";

		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION, with onDataQueryEndEvent lowest and
		 * onPropertySet highest. onTransact's range check and its session read depend on that,
		 * since codes up to onStrokeEvent (the first seven) are taken to carry a session. A new
		 * event callback therefore belongs in that leading block and a new answer callback after
		 * onPropertySet, with both ends of the range kept in step.
		 */
		static final int TRANSACTION_onDataQueryEndEvent = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onArchiveEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onButtonEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onCommandResponse = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onDataEvent = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_onPageEvent = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_onStrokeEvent = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_onBatteryInfo = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_onDocumentInfo = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_onDocumentList = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_onPenInfo = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_onPenProperty = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_onPenTime = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_onArchive = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_onArchiveCounter = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_onArchiveTable = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_onPropertySet = IBinder.FIRST_CALL_TRANSACTION + 16;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder in the same process yields the Stub itself, so calls
		 * skip parcelling. Any other binder is wrapped in a Proxy.
		 */
		public static LSSessionConnectionDataListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}

			IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iinterface instanceof LSSessionConnectionDataListener) {
				return (LSSessionConnectionDataListener) iinterface;
			}

			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel parcelIn, Parcel parcelOut, int flags) throws RemoteException {
			// Answers a query for the interface descriptor without reading any arguments.
			if (code == INTERFACE_TRANSACTION) {
				parcelOut.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside this interface's block, such as the platform's own, go to Binder's
			// default handling.
			if (code < TRANSACTION_onDataQueryEndEvent || code > TRANSACTION_onPropertySet) {
				return super.onTransact(code, parcelIn, parcelOut, flags);
			}

			// Reads the token at the head of the parcel; a different descriptor throws
			// SecurityException before any argument is read.
			parcelIn.enforceInterface(DESCRIPTOR);
			// Used by readParcelable and readArrayList to load the classes named in the parcel, so
			// the Event subclasses and the list elements must be visible to it.
			ClassLoader loader = LSSessionConnectionDataListener.class.getClassLoader();
			// The session comes first in each event callback
			LSDeviceSession session = code <= TRANSACTION_onStrokeEvent ? Utils.readObject(parcelIn, LSDeviceSession.CREATOR) : null;

			// For codes above onStrokeEvent the session stays null and no parcel bytes were read
			// for it, so the payload reads start at the first argument.
			switch (code) {
				case TRANSACTION_onDataQueryEndEvent:
					onDataQueryEndEvent(session, (DataQueryEndEvent) Utils.readObject(parcelIn, DataQueryEndEvent.CREATOR));
					break;

				case TRANSACTION_onArchiveEvent:
					onArchiveEvent(session, (ArchiveEvent) Utils.readObject(parcelIn, ArchiveEvent.CREATOR));
					break;

				case TRANSACTION_onButtonEvent:
					onButtonEvent(session, (ButtonEvent) Utils.readObject(parcelIn, ButtonEvent.CREATOR));
					break;

				case TRANSACTION_onCommandResponse:
					// The generic Event callbacks read the concrete class from the parcel,
					// matching the writeParcelable in the Proxy's sendEvent. The typed events
					// instead read through a fixed CREATOR.
					onCommandResponse(session, (Event) parcelIn.readParcelable(loader));
					break;

				case TRANSACTION_onDataEvent:
					onDataEvent(session, (Event) parcelIn.readParcelable(loader));
					break;

				case TRANSACTION_onPageEvent:
					onPageEvent(session, (PageEvent) Utils.readObject(parcelIn, PageEvent.CREATOR));
					break;

				case TRANSACTION_onStrokeEvent:
					onStrokeEvent(session, (StrokeEvent) Utils.readObject(parcelIn, StrokeEvent.CREATOR));
					break;

				case TRANSACTION_onBatteryInfo:
					onBatteryInfo(Utils.readObject(parcelIn, BatteryInfo.CREATOR));
					break;

				case TRANSACTION_onDocumentInfo:
					onDocumentInfo((DocumentInfo) Utils.readObject(parcelIn, DocumentInfo.CREATOR));
					break;

				case TRANSACTION_onDocumentList:
					// The list comes back untyped: each element is rebuilt from the type the
					// Proxy's writeList wrote with it.
					onDocumentList(parcelIn.readArrayList(loader));
					break;

				case TRANSACTION_onPenInfo:
					onPenInfo((PenInfo) Utils.readObject(parcelIn, PenInfo.CREATOR));
					break;

				case TRANSACTION_onPenProperty:
					// Name before data, the order in which the Proxy writes them; swapping either
					// side swaps the two strings.
					onPenProperty(parcelIn.readString(), parcelIn.readString());
					break;

				case TRANSACTION_onPenTime:
					onPenTime((PenTime) Utils.readObject(parcelIn, PenTime.CREATOR));
					break;

				case TRANSACTION_onArchive:
					onArchive(parcelIn.readInt());
					break;

				case TRANSACTION_onArchiveCounter:
					onArchiveCounter(parcelIn.readInt());
					break;

				case TRANSACTION_onArchiveTable:
					onArchiveTable(parcelIn.readArrayList(loader));
					break;

				case TRANSACTION_onPropertySet:
					// Any nonzero int is true; the Proxy sends 1 or 0.
					onPropertySet(parcelIn.readInt() != 0);
					break;
			}

			// Each handled code answers with a success header and nothing more, because each
			// callback returns void.
			parcelOut.writeNoException();
			return true;
		}

		/**
		 * Calls a data listener in another process: writes each call as onTransact reads it.
		 */
		static class Proxy implements LSSessionConnectionDataListener {
			/**
			 * The binder of the listener's process; all transactions go to it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Utils.transact runs the call, and the Parcel it returns is recycled at once because
			 * there is no result to read.
			 */
			private void send(int code, Parcel data) throws RemoteException {
				Utils.transact(mRemote, code, data).recycle();
			}

			/**
			 * The session goes into the request first, then the event with its class name, which
			 * is what onTransact expects for codes up to onStrokeEvent.
			 */
			private void sendEvent(int code, LSDeviceSession session, Event event) throws RemoteException {
				Parcel data = Utils.request(DESCRIPTOR, session);
				data.writeParcelable(event, 0);
				send(code, data);
			}

			/**
			 * Used for the document list and the archive table.
			 */
			private void sendList(int code, List list) throws RemoteException {
				Parcel data = Utils.request(DESCRIPTOR);
				data.writeList(list);
				send(code, data);
			}

			/**
			 * Carries the archive id, the archive counter, and the boolean of onPropertySet as 1
			 * or 0.
			 */
			private void sendInt(int code, int value) throws RemoteException {
				Parcel data = Utils.request(DESCRIPTOR);
				data.writeInt(value);
				send(code, data);
			}

			@Override
			public void onDataQueryEndEvent(LSDeviceSession session, DataQueryEndEvent event) throws RemoteException {
				// The typed events go as session then event through Utils.request, and onTransact
				// reads them back in that order with Utils.readObject and the event's CREATOR.
				send(TRANSACTION_onDataQueryEndEvent, Utils.request(DESCRIPTOR, session, event));
			}

			@Override
			public void onArchiveEvent(LSDeviceSession session, ArchiveEvent event) throws RemoteException {
				send(TRANSACTION_onArchiveEvent, Utils.request(DESCRIPTOR, session, event));
			}

			@Override
			public void onButtonEvent(LSDeviceSession session, ButtonEvent event) throws RemoteException {
				send(TRANSACTION_onButtonEvent, Utils.request(DESCRIPTOR, session, event));
			}

			@Override
			public void onCommandResponse(LSDeviceSession session, Event event) throws RemoteException {
				sendEvent(TRANSACTION_onCommandResponse, session, event);
			}

			@Override
			public void onDataEvent(LSDeviceSession session, Event event) throws RemoteException {
				sendEvent(TRANSACTION_onDataEvent, session, event);
			}

			@Override
			public void onPageEvent(LSDeviceSession session, PageEvent event) throws RemoteException {
				send(TRANSACTION_onPageEvent, Utils.request(DESCRIPTOR, session, event));
			}

			@Override
			public void onStrokeEvent(LSDeviceSession session, StrokeEvent event) throws RemoteException {
				send(TRANSACTION_onStrokeEvent, Utils.request(DESCRIPTOR, session, event));
			}

			@Override
			public void onBatteryInfo(BatteryInfo batteryInfo) throws RemoteException {
				// Answer callbacks write no session, matching onTransact, which reads one only for
				// the event codes.
				send(TRANSACTION_onBatteryInfo, Utils.request(DESCRIPTOR, batteryInfo));
			}

			@Override
			public void onDocumentInfo(DocumentInfo documentInfo) throws RemoteException {
				send(TRANSACTION_onDocumentInfo, Utils.request(DESCRIPTOR, documentInfo));
			}

			@Override
			public void onDocumentList(List documentList) throws RemoteException {
				sendList(TRANSACTION_onDocumentList, documentList);
			}

			@Override
			public void onPenInfo(PenInfo penInfo) throws RemoteException {
				send(TRANSACTION_onPenInfo, Utils.request(DESCRIPTOR, penInfo));
			}

			@Override
			public void onPenProperty(String propName, String propData) throws RemoteException {
				// Built by hand because this is the only callback with two strings.
				Parcel data = Utils.request(DESCRIPTOR);
				data.writeString(propName);
				data.writeString(propData);
				send(TRANSACTION_onPenProperty, data);
			}

			@Override
			public void onPenTime(PenTime penTime) throws RemoteException {
				send(TRANSACTION_onPenTime, Utils.request(DESCRIPTOR, penTime));
			}

			@Override
			public void onArchive(int archiveId) throws RemoteException {
				sendInt(TRANSACTION_onArchive, archiveId);
			}

			@Override
			public void onArchiveCounter(int counter) throws RemoteException {
				sendInt(TRANSACTION_onArchiveCounter, counter);
			}

			@Override
			public void onArchiveTable(List archiveTable) throws RemoteException {
				sendList(TRANSACTION_onArchiveTable, archiveTable);
			}

			@Override
			public void onPropertySet(boolean success) throws RemoteException {
				sendInt(TRANSACTION_onPropertySet, success ? 1 : 0);
			}
		}
	}
}
