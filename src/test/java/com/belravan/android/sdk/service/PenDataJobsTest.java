/*
 * Drives SDKService through its SdkApi binder as a client would, with a StandInPen, and checks
 * what reaches the recording listeners. It covers document lists and info, page lookups from a
 * notebook file, archiving, stored-stroke queries, live strokes and their sort order, a full
 * pairing table, unpairing and auto-pairing, a client bound through LSDeviceSession, and error
 * paths. Each test makes its own PenHost, which resets the process statics. It then calls the api,
 * runs the main looper with idle() so the pen's replies are handled, and reads results by method
 * name with host.last, host.called and host.calls.
 */
package com.belravan.android.sdk.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.belravan.afd.PageAddress;
import com.belravan.android.sdk.afd.TestAfd;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackArray;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackInteger;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackMap;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackString;
import com.belravan.android.sdk.events.CommandResponse;
import com.belravan.android.sdk.pagerange.PageIdUtils;
import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.android.sdk.session.device.PenSettings;
import com.belravan.android.sdkservice.data.ArchiveInfo;
import com.belravan.android.sdkservice.data.DocumentInfo;
import com.belravan.android.sdkservice.data.DocumentListItem;
import com.belravan.android.sdkservice.devicesession.LSDeviceSession;
import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.lsdatastore.customtypes.Coordinate;
import com.belravan.android.sdkservice.lsdatastore.data.DataStroke;
import com.belravan.android.sdkservice.lsdatastore.data.PaperBackground;
import com.belravan.android.sdkservice.lsdatastore.data.events.ArchiveEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.ButtonEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.PageEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.StrokeEvent;
import com.belravan.standin.StandInPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Documents, pages, archive, stored and live strokes and pairing, through SdkApi as a client calls
 * them, with the stand-in pen.
 */
@RunWith(RobolectricTestRunner.class)
public class PenDataJobsTest {
	/**
	 * Client app id for most tests; the pairing-table, session-bind and error tests use UTILITY
	 * instead.
	 */
	static final String APP = "com.example.notes";
	static final String UTILITY = "com.belravan.smartpenutility";
	static final byte[] TOKEN = "app-licence-token".getBytes();
	/**
	 * One notebook guid shared by the pen's document list, the notebook file and the archive
	 * calls.
	 */
	static final String GUID = "0123456789abcdef01";

	@Test
	public void documentListAndInfoComeFromThePen() throws Exception {
		PenHost host = new PenHost(APP, TOKEN);
		StandInPen pen = host.openPen();
		// The high address is expected at 1099, which is 1000 + 2 × 50 − 1.
		pen.addDocument(GUID, "Notebook", 1000L, 2, 50);
		host.api.getDocumentList(APP);
		host.idle();
		// The first argument of onDocumentList is a List of DocumentListItem.
		DocumentListItem item = (DocumentListItem) ((List) host.last("onDocumentList")[0]).get(0);
		assertEquals(GUID, item.getGuid());
		assertEquals(1099L, item.getHighAddress());
		host.api.getDocumentInfo(APP, GUID);
		host.idle();
		DocumentInfo info = (DocumentInfo) host.last("onDocumentInfo")[0];
		assertEquals("Notebook", info.getDocumentName());
		assertEquals(2, info.getCopyCount());

		// an entry without its page count, size and addresses is listed too
		MsgPackMap entry = new MsgPackMap(true);
		entry.addToMap("gui", new MsgPackString("fedcba9876543210ff"));
		MsgPackArray list = new MsgPackArray();
		list.addToArray(entry);
		MsgPackMap reply = new MsgPackMap(true);
		reply.addToMap("ret", new MsgPackInteger(0));
		reply.addToMap("lid", list);
		// No idle() follows, so onDocumentList must be delivered within onCommandResponse itself.
		host.service.onCommandResponse(SDKService.sdkSession, new CommandResponse("gdl", "all", reply.pack()));
		assertEquals("fedcba9876543210ff", ((DocumentListItem) ((List) host.last("onDocumentList")[0]).get(0)).getGuid());
	}

	/**
	 * Native graphics mode lets Robolectric draw real bitmaps, which the background and
	 * cover-image calls return.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pageLookUpsReadTheUsersNotebook() throws Exception {
		// Writes the notebook file into the directory that PageIdUtils.getAfdsDir names, where the
		// lookups below must find it; the page 2189.0.13.2 is expected in its copy with index 1.
		TestAfd.write(PageIdUtils.getAfdsDir(RuntimeEnvironment.getApplication()), "notebook.afd", GUID, "Notebook", "2189.0.12.106", 2, 3);
		PenHost host = new PenHost(APP, TOKEN);
		host.openPen();
		long page = PageAddress.parseAddress("2189.0.13.2");
		host.api.getPageInfo(APP, page);
		host.idle();
		DocumentInfo info = (DocumentInfo) host.last("onDocumentInfo")[0];
		assertEquals(1, info.getCopy());
		assertEquals(page, info.getPageAddress());
		// These lookups return through the binder at once, with no looper run.
		PaperBackground background = host.api.getPaperBackground(APP, page);
		assertEquals(TestAfd.WIDTH, background.getPageWidth());
		Bitmap image = host.api.getBackgroundImage(APP, page, new Rect());
		assertNotNull(image);
		assertNotNull(host.api.getNotebookCoverImage(APP, GUID, 0, 0));
		// getNotebookGuid, getNotebookCopyIndex, getPageLabel and getPageAfdLocation take no app
		// id, unlike their getPaper counterparts.
		assertEquals(GUID, host.api.getNotebookGuid(page));
		assertEquals(GUID, host.api.getPaperGuid(APP, page));
		assertEquals(1, host.api.getNotebookCopyIndex(page));
		assertEquals(1, host.api.getPaperCopyIndex(APP, page));
		assertNotNull(host.api.getPageLabel(page));
		assertTrue(host.api.getPageAfdLocation(page).length() > 0);
	}

	@Test
	public void archiveCountsAndListsTheArchivedCopies() throws Exception {
		PenHost host = new PenHost(APP, TOKEN);
		host.openPen();
		// Taken before archiving, so getArchiveTable(before) must list this archiving.
		long before = System.currentTimeMillis();
		host.api.archiveNotebook(APP, GUID, 1);
		host.idle();
		// The ArchiveEvent is the second argument; the first archiving of copy 1 gives a counter
		// of 1.
		ArchiveEvent event = (ArchiveEvent) host.last("onArchiveEvent")[1];
		assertEquals(GUID, event.getNotebookGuid());
		assertEquals(1, event.getArchivingCounter());
		host.api.getArchiveCounter(APP, GUID, 1);
		host.idle();
		assertEquals(1, host.last("onArchiveCounter")[0]);
		host.api.getArchiveTable(APP, before);
		host.idle();
		ArchiveInfo info = (ArchiveInfo) ((List) host.last("onArchiveTable")[0]).get(0);
		assertEquals(GUID, info.getDocumentGuid());
		assertEquals(1, info.getCopy());
	}

	@Test
	public void storedStrokeQueriesReplayThePensStore() throws Exception {
		PenHost host = new PenHost(APP, TOKEN);
		StandInPen pen = host.openPen();
		// Strokes written while disconnected stay in the pen's store, to be replayed by the
		// queries after reconnecting.
		pen.dropConnection();
		host.idle();
		// Page, time, then x, y and a third value for each point; two triples give the two
		// coordinates checked below.
		pen.write(1001L, 5000L, 10, 20, 0, 11, 22, 8);
		pen.pressButton(1001L, 6000L, 0x0102);
		pen.write(1002L, 7000L, 30, 40, 0, 31, 41, 8);
		// The session is already started, so only connect and the licence echo are needed, not
		// openPen.
		host.api.connectToDeviceUsingRecord(APP, new LSDeviceRecord(PenHost.PEN_ADDRESS, "Pen A"));
		host.idle();
		com.belravan.android.sdk.bleconnectivity.LicenceEcho.echo(host.transport(), TOKEN);
		host.idle();

		int first = host.calls.size();
		host.api.queryStrokesAfterTimestamp(APP, 0);
		// The flag is set as soon as the call returns, before the looper runs the replay, and is
		// cleared once the end event is sent.
		assertTrue(SDKService.isQueryInProgress());
		host.idle();
		assertFalse(SDKService.isQueryInProgress());
		List<String> replay = host.calls.subList(first, host.calls.size());
		// Replay follows time order: the stroke at 5000, the button at 6000 and the stroke at
		// 7000, then the end event.
		assertEquals(java.util.Arrays.asList("onStrokeEvent", "onButtonEvent", "onStrokeEvent", "onDataQueryEndEvent"), replay);
		DataStroke stroke = (DataStroke) ((StrokeEvent) host.last("onStrokeEvent")[1]).getStroke();
		assertEquals(1002L, stroke.getPageAddress());
		assertEquals(2, stroke.getCoordinates().size());
		assertEquals(1001L, ((ButtonEvent) host.last("onButtonEvent")[1]).getPageAddress());

		host.api.queryStrokesOnPage(APP, 1001L);
		assertTrue(SDKService.isQueryInProgress());
		host.idle();
		assertEquals(1001L, ((DataStroke) ((StrokeEvent) host.last("onStrokeEvent")[1]).getStroke()).getPageAddress());
		first = host.calls.size();
		// On page 1001 after 5500 only the button at 6000 remains: the stroke at 5000 is too
		// early, and the one at 7000 is on page 1002.
		host.api.queryStrokesOnPageAfterTimestamp(APP, 1001L, 5500L);
		assertTrue(SDKService.isQueryInProgress());
		host.idle();
		assertEquals(java.util.Arrays.asList("onButtonEvent", "onDataQueryEndEvent"), host.calls.subList(first, host.calls.size()));
	}

	@Test
	public void liveStrokesAndPageAddressesReachTheClient() throws Exception {
		PenHost host = new PenHost(APP, TOKEN);
		StandInPen pen = host.openPen();
		// Three point triples with the current time make a live stroke of three coordinates,
		// preceded by a page event.
		pen.write(2001L, System.currentTimeMillis(), 100, 200, 0, 110, 210, 10, 120, 220, 20);
		host.idle();
		assertEquals(2001L, ((PageEvent) host.last("onPageEvent")[1]).getPage().getPageAddress());
		DataStroke stroke = (DataStroke) ((StrokeEvent) host.last("onStrokeEvent")[1]).getStroke();
		assertEquals(3, stroke.getCoordinates().size());
		assertTrue(stroke.isLive());
		assertEquals(2001L, stroke.getPageAddress());
	}

	@Test
	public void liveStrokesSortByTimeWithADotAndAStrokeWithNoTimeAmongThem() throws Exception {
		PenHost host = new PenHost(APP, TOKEN);
		StandInPen pen = host.openPen();
		long now = System.currentTimeMillis();
		// This stroke starts at now; the dot below is one second later, and the untimed stroke has
		// no coordinate at all.
		pen.write(2001L, now, 100, 200, 0, 110, 210, 10);
		host.idle();
		DataStroke line = (DataStroke) ((StrokeEvent) host.last("onStrokeEvent")[1]).getStroke();
		DataStroke dot = new DataStroke(2001L, true);
		Coordinate point = new Coordinate();
		point.set(150, 250);
		point.setTime(now + 1000);
		dot.addCoordinate(point);
		DataStroke untimed = new DataStroke(2001L, true);
		List<DataStroke> strokes = new ArrayList<>(Arrays.asList(dot, line, untimed));
		// Sorting uses DataStroke's own ordering: the stroke with no time comes first, then by
		// first point time, 'now' before 'now + 1000'.
		Collections.sort(strokes);
		assertEquals(Arrays.asList(untimed, line, dot), strokes);
	}

	@Test
	public void fullPairingTableIsShownAndASlotIsFreed() throws Exception {
		PenHost host = new PenHost(UTILITY, TOKEN);
		// The pen is made before openPen so its pairing table can be filled first.
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		// the last byte runs 0x7E to 0x81: the first two fingerprints unpack as Strings, the last two as streams
		for (int i = 0; i < 4; i++) {
			pen.pairWith(new byte[] {1, 2, 3, 4, 5, (byte) (0x7E + i)}, "Phone " + i);
		}
		host.openPen(pen);
		// With four entries the pen reports its table full, and the open stops there with no
		// onOpenedDeviceEvent.
		LSDeviceRecord full = (LSDeviceRecord) host.last("onPairingTableFull")[1];
		assertEquals(4, full.getPairedDevices().size());
		assertFalse(host.called("onOpenedDeviceEvent"));

		// Position 2 is the third entry, whose last byte is 0x7E + 2 = 0x80; freeing it lets this
		// device pair and the open complete.
		host.api.removePairedDeviceByPos(UTILITY, 2);
		host.idle();
		assertFalse(pen.isPairedWith(new byte[] {1, 2, 3, 4, 5, (byte) 0x80}));
		assertTrue("the freed slot pairs this device", pen.isPairedWith(host.transport().getFingerprint()));
		assertTrue(host.called("onOpenedDeviceEvent"));

		// Removal by fingerprint targets the fourth entry, 0x7E + 3 = 0x81.
		host.api.removePairedDevice(UTILITY, new byte[] {1, 2, 3, 4, 5, (byte) 0x81});
		host.idle();
		assertFalse(pen.isPairedWith(new byte[] {1, 2, 3, 4, 5, (byte) 0x81}));
	}

	@Test
	public void unpairAndAutoPairedPen() throws Exception {
		PenHost host = new PenHost(APP, TOKEN);
		StandInPen pen = host.openPen();
		assertTrue(pen.isPairedWith(host.transport().getFingerprint()));
		// Two entries, one for the pen's address under APP and one under UTILITY, in the
		// address;;name;;appId form checked in the renaming test.
		assertEquals(2, PairedPenStore.getInstance().getDevices(host.app).size());

		autoPair(host, pen);
		assertEquals(PenHost.PEN_ADDRESS, ((LSDeviceRecord) host.last("onDeviceAutoPaired")[1]).getDeviceID());

		// autoPair left the pen disconnected, so the test connects and feeds the echo again before
		// unpairing.
		host.api.connectToDeviceUsingRecord(APP, new LSDeviceRecord(PenHost.PEN_ADDRESS, "Pen A"));
		host.idle();
		com.belravan.android.sdk.bleconnectivity.LicenceEcho.echo(host.transport(), TOKEN);
		host.idle();
		host.api.unpairThePen(APP);
		host.idle();
		assertFalse(pen.isPairedWith(host.transport().getFingerprint()));
		// Once its last pen is unpaired, the store gives null rather than an empty set.
		assertNull(PairedPenStore.getInstance().getDevices(host.app));
	}

	@Test
	public void autoPairedPenWithANewNameRenamesOnlyItsOwnEntries() throws Exception {
		PenHost host = new PenHost(APP, TOKEN);
		StandInPen pen = host.openPen();
		// Both addresses start named Smartpen; after auto-pairing only the pen's own address takes
		// its name Pen A, for both app ids.
		PairedPenStore.getInstance().pair(host.app, new PenSettings(PenHost.PEN_ADDRESS, "Smartpen"), APP);
		PairedPenStore.getInstance().pair(host.app, new PenSettings("66:77:88:99:AA:BB", "Smartpen"), APP);
		autoPair(host, pen);
		assertEquals(new HashSet<>(Arrays.asList(PenHost.PEN_ADDRESS + ";;Pen A;;" + APP, PenHost.PEN_ADDRESS + ";;Pen A;;" + UTILITY,
				"66:77:88:99:AA:BB;;Smartpen;;" + APP, "66:77:88:99:AA:BB;;Smartpen;;" + UTILITY)), PairedPenStore.getInstance().getDevices(host.app));
	}

	/** The pen, out of pairing mode, finds this device in its table: it is auto-paired. */
	static void autoPair(PenHost host, StandInPen pen) throws Exception {
		// Disconnecting first lets the scan find the pen; with pairing mode off the pen accepts
		// only a device already in its table.
		host.api.disconnectFromBleDevice(APP);
		host.idle();
		pen.setPairingMode(false);
		host.api.enableAutoPairingMode(APP, true);
		host.api.startBleScan(APP);
		// No idle() follows, and callers read onDeviceAutoPaired straight away.
		pen.advertise();
	}

	@Test
	public void sdkClientSessionBindsTheServiceAndGetsItsCallbacks() throws Exception {
		PenHost host = new PenHost(UTILITY, TOKEN);
		Intent bind = new Intent("com.belravan.android.sdk.service.START").setClassName(UTILITY, SDKService.class.getName());
		// Routes the bind for this intent to the service's own binder, so LSDeviceSession reaches
		// host.service.
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), host.service.onBind(new Intent()));
		List<String> appCalls = new ArrayList<>();
		// One proxy implements all three client listeners, records each method name and answers
		// false where a boolean is wanted.
		Object app = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {LSDeviceSessionCallback.class,
				LSSessionConnectionDataListener.class, LSSessionConnectionResultListener.class}, (proxy, method, args) -> {
			appCalls.add(method.getName());
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
		LSDeviceSession session = new LSDeviceSession(host.app, APP, TOKEN, (LSDeviceSessionCallback) app,
				(LSSessionConnectionDataListener) app, (LSSessionConnectionResultListener) app);
		assertTrue(session.start());
		host.idle();
		assertTrue(appCalls.contains("onSessionStarted"));

		// The pen object is not kept; the test reaches it only through the transport.
		new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		host.api.canSupportFeatures(APP, new int[] {3, 4, 5});
		host.api.connectToDeviceUsingRecord(APP, new LSDeviceRecord(PenHost.PEN_ADDRESS, "Pen A"));
		host.idle();
		com.belravan.android.sdk.bleconnectivity.LicenceEcho.echo(host.transport(), TOKEN);
		host.idle();
		assertTrue(appCalls.contains("onOpenedDeviceEvent"));
		// The battery request goes through the session's command transport; the answer must arrive
		// on the client's own listener, not host's.
		session.getCommandTransport().getBatteryInfo();
		host.idle();
		assertTrue(appCalls.contains("onBatteryInfo"));
	}

	@Test
	public void errorPaths() throws Exception {
		PenHost host = new PenHost(UTILITY, TOKEN);
		StandInPen pen = host.openPen();

		// a query while another runs: each ends on its own, and the store is replayed to both
		pen.write(1001L, 5000L, 10, 20, 0, 11, 22, 8);
		int first = host.calls.size();
		host.api.queryStrokesOnPage(UTILITY, 1001L);
		host.api.queryStrokesAfterTimestamp(UTILITY, 0);
		host.idle();
		List<String> replay = host.calls.subList(first, host.calls.size());
		assertEquals(2, java.util.Collections.frequency(replay, "onDataQueryEndEvent"));
		assertFalse(SDKService.isQueryInProgress());

		// a position with no paired device
		int sent = pen.commands().size();
		// No device is paired at position 3, so no command reaches the pen and its command count
		// stays the same.
		host.api.removePairedDeviceByPos(UTILITY, 3);
		host.idle();
		assertEquals(sent, pen.commands().size());

		// an unknown page address: no notebook answers, and the pen says it has no such page
		long unknown = PageAddress.parseAddress("2207.0.1.1");
		assertNull(host.api.getPaperBackground(UTILITY, unknown));
		assertNull(host.api.getPageLabel(unknown));
		host.api.getPageInfo(UTILITY, unknown);
		host.idle();
		DocumentInfo info = (DocumentInfo) host.last("onDocumentInfo")[0];
		assertEquals(1, info.getErrorCode());
	}
}
