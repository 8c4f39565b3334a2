/*
 * Checks that the SdkApi proxy carries each kind of argument and return value across a Parcel in
 * both directions. RecordingApi is a real Stub that stores the arguments of its latest recording
 * call in got and answers with fixed results. The test wraps it in Stub.Proxy, so every call is
 * packed by the proxy and unpacked by the Stub's onTransact within one process. Each assertion
 * compares what the client passed with what the service received, or what the service returned
 * with what the client got, including a Rect passed into getBackgroundImage that comes back
 * changed.
 */
package com.belravan.android.sdkservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.lsdatastore.data.PaperBackground;
import com.belravan.android.sdkservice.transport.LSTransportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SdkApiProxyTest {

	/** A service that keeps the arguments of its last call and answers with fixed results. */
	static class RecordingApi extends SdkApi.Stub {
		/**
		 * Arguments of the most recent recording call, replaced on each one; methods that never
		 * call got leave it as it was.
		 */
		Object[] got;

		/**
		 * Varargs boxes primitives, so an int arrives as Integer and a long as Long, and the
		 * test's expected arrays must use the same boxed types.
		 */
		private void got(Object... args) {
			got = args;
		}

		/**
		 * Methods whose results the test does not check return plain defaults.
		 */
		@Override public boolean registerListeners(String id, LSDeviceSessionCallback c, LSSessionConnectionDataListener d, LSSessionConnectionResultListener r) { return false; }
		@Override public void startBleScan(String id) {}
		@Override public void stopBleScan(String id) {}
		@Override public void abortFirmwareUploadToSmartpen(String id) {}
		@Override public void archiveNotebook(String id, String guid, int copyIndex) { got(id, guid, copyIndex); }
		@Override public void audioRecordingPaused(String id) {}
		@Override public void audioRecordingStarted(String id) {}
		@Override public void audioRecordingStopped(String id) {}
		/**
		 * -2 is a fixed answer that the client must get back unchanged through the proxy.
		 */
		@Override public int canSupportFeatures(String id, int[] levels) { got(id, levels); return -2; }
		@Override public boolean connectToDeviceUsingRecord(String id, LSDeviceRecord record) { got(id, record); return true; }
		@Override public void disconnectFromBleDevice(String id) {}
		@Override public void enableAutoPairingMode(String id, boolean value) {}
		/**
		 * A fixed enum value, so the client can check that an enum result crosses as the same
		 * constant.
		 */
		@Override public LSTransportType getActiveTransportType(String id) { return LSTransportType.BLUETOOTH_LE; }
		@Override public void getAllPenInfo(String id) {}
		@Override public int getAllTransportsCount(String id) { return 0; }
		@Override public void getArchiveCounter(String id, String guid, int copyIndex) {}
		@Override public void getArchiveTable(String id, long archiveTimestamp) {}
		@Override public Bitmap getBackgroundImage(String id, long pageId, Rect rect) {
			// Copies the Rect before changing it, so got keeps the value that arrived rather than
			// the one sent back.
			got(id, pageId, new Rect(rect));
			// Changing the Rect here lets the test see whether the change is written back into the
			// caller's object after the call.
			rect.right = 640;
			// A 4 by 3 bitmap, so its width can be checked on the client side.
			return Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		}
		@Override public void getBatteryInfo(String id) {}
		@Override public void getConnectedPenName(String id) {}
		@Override public void getDocumentInfo(String id, String guid) {}
		@Override public void getDocumentList(String id) {}
		@Override public int getNotebookCopyIndex(long id) { return 0; }
		@Override public String getNotebookGuid(long id) { return null; }
		@Override public Bitmap getNotebookCoverImage(String id, String guid, int w, int h) { return null; }
		@Override public String getPageAfdLocation(long id) { return null; }
		@Override public void getPageInfo(String id, long pageId) {}
		/**
		 * Records the page id and answers 12; the test checks both the argument and the string
		 * result.
		 */
		@Override public String getPageLabel(long pageId) { got(pageId); return "12"; }
		/**
		 * Builds a PaperBackground from a map holding only the page address and the 210 by 297
		 * size; the client checks the height.
		 */
		@Override public PaperBackground getPaperBackground(String id, long pageId) {
			HashMap<String, Object> info = new HashMap<>();
			info.put("pageAddress", pageId);
			info.put("anotoWidth", 210);
			info.put("anotoHeight", 297);
			return new PaperBackground(info);
		}
		@Override public int getPaperCopyIndex(String id, long pageId) { return 0; }
		@Override public String getPaperGuid(String id, long pageId) { return null; }
		@Override public int getPenActivationState(String id) { return 0; }
		@Override public String getPenActivationToken(String id) { return null; }
		@Override public void getPenId(String id) {}
		@Override public void getPenInfo(String id, LSSessionConnectionDataListener l) {}
		@Override public void getPenList(String id, LSSessionConnectionDataListener l) {}
		@Override public String getPenName(String id) { return null; }
		@Override public void getPenProperty(String id, String name) {}
		@Override public void getPenTime(String id) {}
		@Override public void getSoftwareVersion(String id) {}
		/**
		 * Returns true, so the client can tell the answer apart from a false default.
		 */
		@Override public boolean getUpdatesCheckTriggered() { return true; }
		@Override public boolean isScanAndConnectByService() { return false; }
		@Override public void pauseSession(String id) {}
		@Override public boolean isScanning() { return false; }
		@Override public void queryStrokesAfterTimestamp(String id, long time) {}
		@Override public void queryStrokesOnPage(String id, long pageId) {}
		@Override public void queryStrokesOnPageAfterTimestamp(String id, long pageId, long time) { got(id, pageId, time); }
		/**
		 * The byte array is recorded as it arrived, so the test can compare it by content.
		 */
		@Override public void removePairedDevice(String id, byte[] address) { got(id, address); }
		@Override public void removePairedDeviceByPos(String id, int pos) {}
		@Override public void resumeSession(String id) {}
		@Override public void setConnectedPenName(String id, String name) {}
		@Override public void setDeviceScanDuration(String id, long time) {}
		@Override public void setHandOrientation(String id, boolean left) { got(id, left); }
		@Override public void setListenForNewConnections(String id, boolean listen) {}
		@Override public void setMaxActiveConnections(String id, int max) {}
		@Override public void setPenActivationState(String id, int state) {}
		@Override public void setPenActivationToken(String id, String token) {}
		@Override public void setPenProperty(String id, String name, String value) {}
		@Override public void setPromptForAllPairingRequests(String id, boolean prompt) {}
		@Override public void setScanAndConnectByService(boolean byService) {}
		@Override public void setSoundOnSetting(String id, boolean on) {}
		@Override public void setUpdatesCheckTriggered(boolean triggered) {}
		@Override public void showPenRegistrationView(String id) {}
		@Override public void showPenSettingsView(String id) {}
		@Override public void skipFirmwareUploadToSmartpen(String id) {}
		@Override public void startFindingConnectedPen(String id) {}
		@Override public void startFirmwareUploadToSmartpen(String id) {}
		@Override public void unpairThePen(String id) {}
		@Override public void startSession(String id, byte[] token, LSDeviceSessionCallback c, LSSessionConnectionDataListener d, LSSessionConnectionResultListener r) {}
		@Override public void stopFindingConnectedPen(String id) {}
		@Override public void stopSession(String id) {}
	}

	@Test
	public void callThroughProxyReachesStubWithItsArgumentsAndReturnsItsResult() throws Exception {
		RecordingApi service = new RecordingApi();
		SdkApi client = new SdkApi.Stub.Proxy(service);

		LSDeviceRecord record = new LSDeviceRecord("00:11:22", "Pen");
		assertTrue(client.connectToDeviceUsingRecord("app", record));
		assertEquals("app", service.got[0]);
		// The record arrives as an object rebuilt from the Parcel, so it is checked through its
		// device id.
		assertEquals("00:11:22", ((LSDeviceRecord) service.got[1]).getDeviceID());

		assertEquals(-2, client.canSupportFeatures("app", new int[] { 3, 4, 5 }));
		// The levels array is compared by content with assertArrayEquals.
		assertArrayEquals(new int[] { 3, 4, 5 }, (int[]) service.got[1]);

		client.archiveNotebook("app", "guid", 2);
		// The expected array holds Integer 2 because got boxed the int copyIndex.
		assertArrayEquals(new Object[] { "app", "guid", 2 }, service.got);
		client.queryStrokesOnPageAfterTimestamp("app", 7L, 9L);
		// 7L and 9L must be Long to equal the boxed longs that got recorded.
		assertArrayEquals(new Object[] { "app", 7L, 9L }, service.got);
		client.setHandOrientation("app", true);
		assertArrayEquals(new Object[] { "app", true }, service.got);
		client.removePairedDevice("app", new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) service.got[1]);

		assertEquals("12", client.getPageLabel(41L));
		// Only the page id was recorded, as a boxed Long.
		assertEquals(41L, service.got[0]);
		assertTrue(client.getUpdatesCheckTriggered());
		assertSame(LSTransportType.BLUETOOTH_LE, client.getActiveTransportType("app"));
		// 297 comes from the anotoHeight entry the service put in its map.
		assertEquals(297, client.getPaperBackground("app", 5L).getPageHeight());

		// The Rect goes in and comes back as the service left it, after the Bitmap
		Rect rect = new Rect(0, 0, 320, 200);
		Bitmap image = client.getBackgroundImage("app", 5L, rect);
		// The copy taken inside the service shows that the Rect arrived as 0, 0, 320, 200.
		assertEquals(new Rect(0, 0, 320, 200), service.got[2]);
		assertEquals(4, image.getWidth());
		// right is 640 in the caller's own Rect, so the service's change came back through the
		// reply Parcel.
		assertEquals(640, rect.right);
	}
}
