package com.belravan.android.sdk.service;

import com.belravan.android.sdk.bleconnectivity.LicenceEcho;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.standin.StandInPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firmware update, through SdkApi as a client calls it, with the stand-in pen and the bundle in
 * assets/Firmware (manifest version 4.5.0.1234).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
	static final String APP = "com.example.notes";
	static final byte[] TOKEN = "app-licence-token".getBytes();

	final PenHost host = new PenHost(APP, TOKEN);

	/**
	 * Connects a pen with an older revision, which is offered the update; the client goes on with
	 * it, and the pen opens behind the licence check (the test feeds the echo).
	 */
	StandInPen connectOlderPen(String revision) throws Exception {
		host.startSession();
		host.api.canSupportFeatures(APP, new int[] {3, 4, 5});
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", revision);
		host.api.connectToDeviceUsingRecord(APP, new LSDeviceRecord(PenHost.PEN_ADDRESS, "Pen A"));
		host.idle();
		assertEquals(Arrays.asList(revision, "4.5.0(1234)", false), Arrays.asList(host.last("onFirmwareVersionUpdate")));
		host.api.startFirmwareUploadToSmartpen(APP);
		host.idle();
		LicenceEcho.echo(host.transport(), TOKEN);
		host.idle();
		assertEquals(Arrays.asList(false, revision, "4.5.0(1234)"), Arrays.asList(host.last("onFirmwareUpdateStart")));
		return pen;
	}

	@Test
	public void olderPenReceivesTheUpdateAndReportsTheNewRevision() throws Exception {
		StandInPen pen = connectOlderPen("4.5.0.1000");
		int from = host.calls.size();
		host.api.startFirmwareUploadToSmartpen(APP);
		host.idle();
		assertEquals(Arrays.asList("onFirmwareUpdateUpdate", "onFirmwareUpdateComplete", "onFirmwareInstallStart", "onFirmwareInstallComplete"),
				host.calls.subList(from, host.calls.size()).stream().filter(call -> call.startsWith("onFirmware")).distinct().collect(Collectors.toList()));
		assertEquals("4.5.0.1234", pen.firmwareRevision());
		host.api.getAllPenInfo(APP);
		host.idle();
		assertEquals("1234", ((PenInfo) host.last("onPenInfo")[0]).getVersionInfo().getFirmwareBuildNumber());

		// on the next connect, 2a26 gives the new revision: no update is offered
		host.api.disconnectFromBleDevice(APP);
		host.idle();
		host.api.connectToDeviceUsingRecord(APP, new LSDeviceRecord(PenHost.PEN_ADDRESS, "Pen A"));
		host.idle();
		assertTrue(pen.isConnected());
		assertEquals(1, Collections.frequency(host.calls, "onFirmwareVersionUpdate"));
	}

	@Test
	public void abortAndAFileThatFailsItsChecksumEndInUpdateFailed() throws Exception {
		// a revision that doesn't start with a digit is read too
		StandInPen pen = connectOlderPen("v4.5.0.1000");
		host.api.startFirmwareUploadToSmartpen(APP);
		while (!pen.commands().contains("put")) {
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		host.api.abortFirmwareUploadToSmartpen(APP);
		host.idle();
		assertEquals("FILE TX: put file error, retCode=-1", host.last("onFirmwareUpdateFailed")[0]);
		assertFalse(pen.commands().contains("end"));

		pen.garbleNextBlock();
		host.api.startFirmwareUploadToSmartpen(APP);
		host.idle();
		assertEquals("FILE TX: put file error, retCode=1", host.last("onFirmwareUpdateFailed")[0]);
		assertFalse(pen.commands().contains("ins"));
		assertFalse(host.called("onFirmwareUpdateComplete"));
		assertEquals("v4.5.0.1000", pen.firmwareRevision());
	}
}
