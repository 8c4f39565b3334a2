/*
 * Checks that LSDeviceSession's local callback and listener binders deliver each callback to the
 * app's listeners with the arguments intact, and that command-response and button events survive a
 * Parcel round trip. The app side is a single dynamic proxy that implements all three listener
 * interfaces and records, in calls, the arguments of the last call to each method name. Each
 * callback is sent through a Stub.Proxy that wraps the session's local binder, so its arguments
 * cross a Parcel before the session passes them on.
 */
package com.belravan.android.sdkservice.devicesession;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Parcel;

import com.belravan.android.sdkservice.bleconnectivity.LSBLETransport;
import com.belravan.android.sdkservice.bleconnectivity.VESButtonTypes;
import com.belravan.android.sdkservice.data.BatteryInfo;
import com.belravan.android.sdkservice.data.DocumentListItem;
import com.belravan.android.sdkservice.data.MemoryInfo;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.android.sdkservice.data.VersionInfo;
import com.belravan.android.sdkservice.dataevent.LSButtonEvent;
import com.belravan.android.sdkservice.dataevent.LSCommandResponseEvent;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceConnection;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.lsdatastore.data.Page;
import com.belravan.android.sdkservice.lsdatastore.data.events.ButtonEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.Event;
import com.belravan.android.sdkservice.lsdatastore.data.events.EventType;
import com.belravan.android.sdkservice.lsdatastore.data.events.PageEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.VESButtonType;
import com.belravan.android.sdkservice.transport.LSTransport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LSDeviceSessionTest {

	/** The method name and arguments of each call made on a recorder. */
	private final Map<String, Object[]> calls = new HashMap<>();

	/**
	 * Each call overwrites the entry for its method name, so only the latest arguments are kept;
	 * methods returning boolean answer false and all others null.
	 */
	private Object recorder(Class<?>... types) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), types, (proxy, method, args) -> {
			calls.put(method.getName(), args);
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}

	/**
	 * One recorder object is cast to all three listener types, so every callback lands in the same
	 * calls map.
	 */
	private LSDeviceSession session(Context context, byte[] token) {
		Object app = recorder(LSDeviceSessionCallback.class, LSSessionConnectionDataListener.class, LSSessionConnectionResultListener.class);
		return new LSDeviceSession(context, "app", token, (LSDeviceSessionCallback) app,
				(LSSessionConnectionDataListener) app, (LSSessionConnectionResultListener) app);
	}

	@Test
	public void callbackThroughEachListenerProxyReachesTheAppIntact() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LSDeviceSession session = session(context, null);
		// Wrapping the session's local binder in a Stub.Proxy sends each call through Parcel
		// packing, as a call from another process would.
		LSDeviceSessionCallback callback = new LSDeviceSessionCallback.Stub.Proxy(session.localCallback.asBinder());
		LSSessionConnectionDataListener data = new LSSessionConnectionDataListener.Stub.Proxy(session.localDataListener.asBinder());
		LSSessionConnectionResultListener result = new LSSessionConnectionResultListener.Stub.Proxy(session.localConnectionResultListener.asBinder());
		LSDeviceRecord record = new LSDeviceRecord("00:11:22", "Pen");
		LSDeviceConnection connection = new LSDeviceConnection();
		connection.setDeviceRecord(record);
		// A real transport with a short name, so the test can check that the transport argument
		// arrives with its fields.
		LSBLETransport transport = new LSBLETransport(context, session);
		transport.setShortName("ble");

		callback.onDeviceObserved(null, record, transport);
		Object[] got = calls.get("onDeviceObserved");
		// null is sent as the first argument, yet the app receives the session itself.
		assertSame(session, got[0]);
		assertEquals("00:11:22", ((LSDeviceRecord) got[1]).getDeviceID());
		assertEquals("ble", ((LSTransport) got[2]).getShortName());
		callback.onConnectedDevice(null, connection);
		assertEquals("Pen", ((LSDeviceConnection) calls.get("onConnectedDevice")[1]).getDeviceRecord().getLabel());
		callback.onFirmwareVersionUpdate("1.0", "2.0", true);
		assertArrayEquals(new Object[] { "1.0", "2.0", true }, calls.get("onFirmwareVersionUpdate"));

		// A home button event with page address 77, one data byte and an empty byte array; its
		// type and address are checked after the crossing.
		data.onButtonEvent(null, new ButtonEvent(VESButtonType.VES_HOMEBUTTON, 77L, new byte[] { 9 }, new byte[0], true));
		got = calls.get("onButtonEvent");
		assertSame(session, got[0]);
		assertEquals(VESButtonType.VES_HOMEBUTTON, ((ButtonEvent) got[1]).getButtonType());
		assertEquals(77L, ((ButtonEvent) got[1]).getPageAddress());
		data.onDataEvent(null, new PageEvent(new Page(5L)));
		assertEquals(5L, ((PageEvent) calls.get("onDataEvent")[1]).getPage().getPageAddress());
		PenInfo info = new PenInfo(0, 123L, "id", "Pen", 1, new VersionInfo("4.6", "r1", "main", "2", "398"),
				new MemoryInfo(1L, 2L, 3L), new BatteryInfo(80, 3.7f, 25));
		data.onPenInfo(info);
		// PenInfo is compared by its toString rendering before and after the crossing.
		assertEquals(info.toString(), calls.get("onPenInfo")[0].toString());
		data.onDocumentList(Collections.singletonList(new DocumentListItem("guid", "Notebook", "1", 2, "nb.afd", 3, 4L, 5L, "c", "g", "1", false, false)));
		// A list with one document item must come back with that item's guid.
		assertEquals("guid", ((DocumentListItem) ((List) calls.get("onDocumentList")[0]).get(0)).getGuid());

		result.onSessionConnectionResult(true, connection, "ok");
		got = calls.get("onSessionConnectionResult");
		// The result listener gets the connection with its record and the message text.
		assertEquals("00:11:22", ((LSDeviceConnection) got[1]).getDeviceRecord().getDeviceID());
		assertEquals("ok", got[2]);
	}

	@Test
	public void commandResponseAndButtonEventsCrossAParcelAsEventsWithTheirTypeTimeAndValues() {
		// The response table maps the short key 274 to 80, and getResponseValue is read with the
		// int 274 after the round trip.
		LSCommandResponseEvent response = new LSCommandResponseEvent("battery", "level", new byte[] { 1 });
		Hashtable<Short, Object> table = new Hashtable<>();
		table.put((short) 274, 80);
		response.setResponseTable(table);
		LSButtonEvent button = new LSButtonEvent(new byte[] { 9 }, VESButtonTypes.VES_RECORDBUTTON, new byte[0], 77L, 1234L);
		Parcel parcel = Parcel.obtain();
		// writeParcelable records each object's class name, so readParcelable can rebuild the
		// right types in the same order.
		parcel.writeParcelable(response, 0);
		parcel.writeParcelable(button, 0);
		// Rewinding to the start is needed before reading, or the reads would begin past the
		// written data.
		parcel.setDataPosition(0);

		LSCommandResponseEvent gotResponse = (LSCommandResponseEvent) parcel.readParcelable(Event.class.getClassLoader());
		assertEquals(80, gotResponse.getResponseValue(274));
		assertEquals(EventType.COMMAND_RESPONSE, gotResponse.getEventType());
		// The event timestamp must be carried over, not taken anew when the event is rebuilt.
		assertEquals(response.getEventTimestamp(), gotResponse.getEventTimestamp());
		// The button event is checked through its toString rendering.
		assertEquals(button.toString(), parcel.readParcelable(Event.class.getClassLoader()).toString());
		parcel.recycle();
	}
}
