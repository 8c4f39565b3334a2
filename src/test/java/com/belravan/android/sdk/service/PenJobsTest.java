/*
 * Drives the pen's scan, connect, info, clock, property, settings, LED feedback, session and error
 * paths through host.api the way a client would, and checks both the callbacks the host records
 * and the state the StandInPen ends in. JUnit builds a new test instance for each test, so each
 * test gets its own PenHost. Most tests begin with host.openPen and call host.idle after each
 * request, so work queued on the main looper has run before the assertions. The last two tests go
 * below the API, to ConnectionTracker and to the raw GATT object.
 */
package com.belravan.android.sdk.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.preference.PreferenceManager;

import com.belravan.android.sdk.bleconnectivity.BleConstants;
import com.belravan.android.sdk.bleconnectivity.ServerTimeSyncTask;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackInteger;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackMap;
import com.belravan.android.sdk.response.ConnectionTracker;
import com.belravan.android.sdk.response.ResponseHandler;
import com.belravan.android.sdkservice.data.BatteryInfo;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.android.sdkservice.data.PenTime;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.standin.StandInPen;
import com.belravan.standin.TimeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pen's connect, info and settings jobs, through SdkApi as a client calls them, with the
 * stand-in pen.
 */
@RunWith(RobolectricTestRunner.class)
public class PenJobsTest {
	static final String APP = "com.example.notes";
	static final byte[] TOKEN = "app-licence-token".getBytes();

	final PenHost host = new PenHost(APP, TOKEN);

	@Test
	public void scanReportsTheAdvertisedPenAndStopsAfterItsDuration() throws Exception {
		host.startSession();
		host.api.startBleScan(APP);
		// A scan request is ignored until canSupportFeatures has accepted the client's feature
		// levels; the call below is what lets the next startBleScan begin.
		assertFalse("no scan before the client's features are checked", host.api.isScanning());
		host.api.canSupportFeatures(APP, new int[] {3, 4, 5});
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		// The main looper is later advanced by two seconds, which is enough to end a scan of this
		// duration.
		host.api.setDeviceScanDuration(APP, 2);
		host.api.startBleScan(APP);
		// Exactly one LE scan callback is registered with the shadow adapter, so the scan reached
		// Bluetooth.
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
		pen.advertise();
		// Second argument of the latest onDeviceObserved call, as the host recorded it.
		LSDeviceRecord record = (LSDeviceRecord) host.last("onDeviceObserved")[1];
		assertEquals(PenHost.PEN_ADDRESS, record.getDeviceID());
		assertTrue(record.isInPairingMode());
		assertTrue(host.api.isScanning());
		// Advancing the main looper clock by two seconds runs the timed stop, so no real waiting
		// happens.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(host.api.isScanning());
		assertTrue(host.called("onScanningStopped"));

		// A scan stopped by hand also leaves isScanning false.
		host.api.startBleScan(APP);
		host.api.stopBleScan(APP);
		assertFalse(host.api.isScanning());
	}

	@Test
	public void connectPairsAndOpensThePen() throws Exception {
		StandInPen pen = host.openPen();
		// The first two commands must be dcn and then pda; the rest of the open sequence may
		// arrive in any order.
		assertTrue(pen.commands().subList(0, 2).equals(java.util.Arrays.asList("dcn", "pda")));
		assertTrue(pen.commands().containsAll(java.util.Arrays.asList("gpp", "ghs", "avg", "gpi", "pdc", "gpt")));
		// Idling lets the opened event posted to the main looper reach the client.
		host.idle();
		assertTrue(host.called("onOpenedDeviceEvent"));

		host.api.disconnectFromBleDevice(APP);
		host.idle();
		assertFalse(pen.isConnected());
		assertTrue(host.called("onDisconnectedDevice"));
	}

	@Test
	public void penInfoAndBatteryComeFromThePen() throws Exception {
		host.openPen();
		host.api.getAllPenInfo(APP);
		host.idle();
		PenInfo info = (PenInfo) host.last("onPenInfo")[0];
		assertEquals(87, info.getBatteryInfo().getLevel().intValue());
		assertEquals("FW040500", info.getVersionInfo().getFirmwareVersion());
		// Memory info is matched through its toString, so the digits 1073741824 only have to
		// appear somewhere in it.
		assertTrue(info.getMemoryInfo().toString().contains("1073741824"));
		assertEquals("Pen A", info.getLabel());

		// A battery-only request must give the same level, 87, as the full info.
		host.api.getBatteryInfo(APP);
		host.idle();
		assertEquals(87, ((BatteryInfo) host.last("onBatteryInfo")[0]).getLevel().intValue());
	}

	@Test
	public void penClockIsSyncedWithTheTimeServer() throws Exception {
		TimeServer server = new TimeServer();
		try {
			// commit writes the server URL synchronously, so it is in place before openPen starts
			// the sync.
			PreferenceManager.getDefaultSharedPreferences(host.app).edit()
					.putString(ServerTimeSyncTask.TIME_SERVER_SETTING, server.url()).commit();
			StandInPen pen = host.openPen();
			// Waits up to 100 rounds of 50 ms, about 5 seconds, idling the looper each round,
			// until the pen reports a non-zero clock offset; the sync does not finish inside
			// openPen itself.
			for (int i = 0; i < 100 && pen.clockOffset() == 0; i++) {
				Thread.sleep(50);
				host.idle();
			}
			// 120000 ms is two minutes and up to 5000 ms of difference is accepted: an offset of
			// 118500 gives a difference of 1500 and passes.
			assertTrue("the pen's clock was 2 minutes behind", Math.abs(pen.clockOffset() - 120000) < 5000);
			host.api.getPenTime(APP);
			host.idle();
			PenTime time = (PenTime) host.last("onPenTime")[0];
			// The offset reported to the client must equal the one the pen holds.
			assertEquals(pen.clockOffset(), time.getRtcOffset());
		} finally {
			server.stop();
		}
	}

	@Test
	public void penNameAndPropertiesAreReadAndWritten() throws Exception {
		StandInPen pen = host.openPen();
		host.api.setConnectedPenName(APP, "Desk pen");
		host.idle();
		// The name is stored as raw bytes in the pen's pp8011 property and echoed back in the
		// onPenProperty callback.
		assertArrayEquals("Desk pen".getBytes(), pen.property("pp8011"));
		assertEquals("Desk pen", host.last("onPenProperty")[1]);
		// getPenName answers synchronously with the name just written.
		assertEquals("Desk pen", host.api.getPenName(APP));

		host.api.getPenId(APP);
		host.idle();
		// The expected id reads 8 bytes from offset 1 of pp0000, big-endian by ByteBuffer's
		// default order, and prints them as a decimal long.
		assertEquals(Long.toString(java.nio.ByteBuffer.wrap(pen.property("pp0000"), 1, 8).getLong()), host.last("onPenProperty")[1]);

		host.api.setPenActivationState(APP, 1);
		host.api.setPenActivationToken(APP, "act-42");
		host.idle();
		// State 1 is stored as a single byte and the token as its text bytes.
		assertArrayEquals(new byte[] {1}, pen.property("pp2030"));
		assertArrayEquals("act-42".getBytes(), pen.property("pp2031"));
		host.api.getPenActivationState(APP);
		host.idle();
		assertEquals(1, host.api.getPenActivationState(APP));
		assertEquals("act-42", host.api.getPenActivationToken(APP));

		// A property set by name is written as the bytes of its string value.
		host.api.setPenProperty(APP, "pp8007", "3.0");
		host.idle();
		assertArrayEquals("3.0".getBytes(), pen.property("pp8007"));
	}

	@Test
	public void handAndSoundSettingsChangeOnThePenAndComeBack() throws Exception {
		StandInPen pen = host.openPen();
		// true selects left-handed, as the pen's isLeftHanded shows.
		host.api.setHandOrientation(APP, true);
		host.api.setSoundOnSetting(APP, false);
		host.idle();
		assertTrue(pen.isLeftHanded());
		assertFalse(pen.isSoundOn());
		// Reading the full info back checks that both settings also travel from the pen to the
		// client.
		host.api.getAllPenInfo(APP);
		host.idle();
		PenInfo info = (PenInfo) host.last("onPenInfo")[0];
		assertTrue(info.isLeftHanded());
		assertFalse(info.isSoundOn());
	}

	@Test
	public void ledFeedbackFollowsFindingAndAudioRecording() throws Exception {
		StandInPen pen = host.openPen();
		host.api.startFindingConnectedPen(APP);
		host.idle();
		// A find request leaves 7 under pls in the pen's feedback values.
		assertEquals(7, pen.feedback().get("pls"));
		host.api.audioRecordingStarted(APP);
		host.idle();
		assertEquals(2, pen.feedback().get("typ"));
		host.api.audioRecordingStopped(APP);
		host.idle();
		// Stopping the recording changes typ from 2 to 4 and sets die to 1.
		assertEquals(4, pen.feedback().get("typ"));
		assertEquals(1, pen.feedback().get("die"));
	}

	@Test
	public void pauseResumeAndStopTheSession() throws Exception {
		StandInPen pen = host.openPen();
		host.api.pauseSession(APP);
		host.idle();
		assertTrue(host.called("onSessionPaused", true));
		// Pausing drops the BLE link and resuming brings it back.
		assertFalse(pen.isConnected());
		host.api.resumeSession(APP);
		host.idle();
		assertTrue(host.called("onSessionResumed", true));
		assertTrue(pen.isConnected());
		host.api.stopSession(APP);
		host.idle();
		assertTrue(host.called("onSessionStopped", true));
		// Stopping removes the client from the service and closes the shared static session.
		assertNull(host.service.getClient(APP));
		assertFalse(SDKService.sdkSession.isOpen());

		// the app starts its session again: a new transport reaches the pen
		host.openPen(pen);
		assertTrue(pen.isConnected());
		// The host's current transport must be ready to carry commands again.
		assertTrue(host.transport().isReady());
	}

	@Test
	public void errorPaths() throws Exception {
		// an app that never started a session gets nothing done
		StandInPen pen = host.openPen();
		// This command count must not grow, and the link must stay up, after the three calls made
		// under a foreign app id.
		int sent = pen.commands().size();
		host.api.audioRecordingStarted("com.example.stranger");
		host.api.setHandOrientation("com.example.stranger", true);
		host.api.disconnectFromBleDevice("com.example.stranger");
		host.idle();
		assertEquals(sent, pen.commands().size());
		assertTrue(pen.isConnected());

		// the pen drops the connection in the middle of a request
		host.api.getAllPenInfo(APP);
		// Disconnect handling must still report onDisconnectedDevice and leave the transport not
		// ready while getAllPenInfo is unanswered.
		pen.dropConnection();
		host.idle();
		assertTrue(host.called("onDisconnectedDevice"));
		assertFalse(host.transport().isReady());

		// a connect response read while the pen connects again does not open it
		int opened = Collections.frequency(host.calls, "onOpenedDeviceEvent");
		host.api.connectToDeviceUsingRecord(APP, new LSDeviceRecord(PenHost.PEN_ADDRESS, "Pen A"));
		ResponseHandler connect = new ResponseHandler("dcn", APP);
		// The reply is a MsgPack map with ret 0 and sid 1, placed after three zero bytes and fed
		// to a ResponseHandler for dcn as if the pen had sent it.
		MsgPackMap reply = new MsgPackMap(true);
		reply.addToMap("ret", new MsgPackInteger(0));
		reply.addToMap("sid", new MsgPackInteger(1));
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		response.write(new byte[3]); // the response header
		response.write(reply.pack());
		connect.appendResponse(response);
		// The response is delivered to the shared session while the new connection is still being
		// made.
		connect.informApp(SDKService.sdkSession);
		host.idle();
		assertEquals(opened, Collections.frequency(host.calls, "onOpenedDeviceEvent"));
	}

	@Test
	public void aResponseToACancelledRequestDoesNotHoldUpTheNext() throws Exception {
		ConnectionTracker tracker = ConnectionTracker.getInstance();
		// Two requests for the same command each get their own request byte, and only that byte
		// tells their responses apart.
		byte cancelled = tracker.send("gpi", "bat");
		byte waiting = tracker.send("gpi", "bat");
		tracker.cancel(cancelled);
		// The two packets differ only in the request byte: the cancelled one is not handled, while
		// the waiting one is handled and becomes the current request instead of being held behind
		// the cancelled one.
		assertFalse(tracker.handlePacket(new byte[] {(byte) 0x80, 0x40, 1, cancelled, 0}));
		assertTrue(tracker.handlePacket(new byte[] {(byte) 0x80, 0x40, 1, waiting, 0}));
		assertEquals(waiting, tracker.getCurrentRequest().getCommandCode());
	}

	@Test
	public void notificationsTurnOffAtThePen() throws Exception {
		host.openPen();
		// Finds the response characteristic among the raw GATT services and turns its
		// notifications off.
		BluetoothGattCharacteristic reply = host.raw.findResponseCharacteristic(host.raw.getSupportedGattServices2());
		host.raw.setCharacteristicNotification2(reply, false);
		host.idle();
		// Turning notifications off must write the disable value to the client config descriptor,
		// not only change state on the phone.
		assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE,
				reply.getDescriptor(UUID.fromString(BleConstants.CLIENT_CONFIG_DESCRIPTOR_UUID)).getValue());
	}
}
