package com.belravan.android.sdk.service;

import com.belravan.android.sdk.bleconnectivity.FileTransferCallback;
import com.belravan.android.sdk.bleconnectivity.LicenceEcho;
import com.belravan.android.sdk.bleconnectivity.TransferChannel;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.standin.StandInPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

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
		// The offer lists the pen's revision, then the bundle's 4.5.0.1234 shown as 4.5.0(1234),
		// then false.
		assertEquals(Arrays.asList(revision, "4.5.0(1234)", false), Arrays.asList(host.last("onFirmwareVersionUpdate")));
		// This first call ends in onFirmwareUpdateStart once the echo opens the pen. The tests
		// call it again to send the bundle.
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
		// Only the callbacks after this index belong to the upload.
		int from = host.calls.size();
		host.api.startFirmwareUploadToSmartpen(APP);
		host.idle();
		// distinct() keeps each callback once, in the order first seen, so any number of progress
		// calls passes.
		assertEquals(Arrays.asList("onFirmwareUpdateUpdate", "onFirmwareUpdateComplete", "onFirmwareInstallStart", "onFirmwareInstallComplete"),
				host.calls.subList(from, host.calls.size()).stream().filter(call -> call.startsWith("onFirmware")).distinct().collect(Collectors.toList()));
		assertEquals("4.5.0.1234", pen.firmwareRevision());
		host.api.getAllPenInfo(APP);
		host.idle();
		// The build number is the last part of the new revision.
		assertEquals("1234", ((PenInfo) host.last("onPenInfo")[0]).getVersionInfo().getFirmwareBuildNumber());

		// on the next connect, 2a26 gives the new revision: no update is offered
		host.api.disconnectFromBleDevice(APP);
		host.idle();
		host.api.connectToDeviceUsingRecord(APP, new LSDeviceRecord(PenHost.PEN_ADDRESS, "Pen A"));
		host.idle();
		assertTrue(pen.isConnected());
		// This is still the one offer from the first connect.
		assertEquals(1, Collections.frequency(host.calls, "onFirmwareVersionUpdate"));
	}

	@Test
	public void abortAndAFileThatFailsItsChecksumEndInUpdateFailed() throws Exception {
		// a revision that doesn't start with a digit is read too
		StandInPen pen = connectOlderPen("v4.5.0.1000");
		host.api.startFirmwareUploadToSmartpen(APP);
		// Stepping one task at a time lets the abort land while the file is being put. idle()
		// would run the whole upload first.
		while (!pen.commands().contains("put")) {
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		host.api.abortFirmwareUploadToSmartpen(APP);
		host.idle();
		assertEquals("FILE TX: put file error, retCode=-1", host.last("onFirmwareUpdateFailed")[0]);
		assertFalse(pen.commands().contains("end"));

		// The garbled block fails its checksum, so the result is retCode=1 with no "ins" command,
		// and the revision stays unchanged.
		pen.garbleNextBlock();
		host.api.startFirmwareUploadToSmartpen(APP);
		host.idle();
		assertEquals("FILE TX: put file error, retCode=1", host.last("onFirmwareUpdateFailed")[0]);
		assertFalse(pen.commands().contains("ins"));
		assertFalse(host.called("onFirmwareUpdateComplete"));
		assertEquals("v4.5.0.1000", pen.firmwareRevision());
	}

	@Test
	public void fileIsSentWholeAndARejectedBlockIsNotCounted() throws Exception {
		host.openPen();
		byte[] data = new byte[1500];
		Arrays.fill(data, (byte) 'x');
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			zip.putNextEntry(new ZipEntry("a.bin"));
			zip.write(data);
		}
		// a zip entry's stream tells only that bytes are left and reads a few at a time
		ZipInputStream entry = new ZipInputStream(new ByteArrayInputStream(zipped.toByteArray()));
		entry.getNextEntry();
		assertEquals(Arrays.asList(true, 0, 1500), sendFile("a.bin", entry, 0));
		// the pen holds no b.bin, so it rejects the block at 512
		assertEquals(Arrays.asList(false, 1, 0), sendFile("b.bin", new ByteArrayInputStream(data), 512));
	}

	/** Sends a file with TransferChannel, going on at every block, and returns onFileSent's arguments. */
	List<Object> sendFile(String name, InputStream stream, int skipBytes) throws Exception {
		List<Object> sent = new ArrayList<>();
		// Every boolean callback answers true, so the transfer goes on at each block. Only
		// onFileSent's arguments are kept.
		FileTransferCallback callback = (FileTransferCallback) Proxy.newProxyInstance(FileTransferCallback.class.getClassLoader(),
				new Class<?>[] {FileTransferCallback.class}, (proxy, method, args) -> {
					if (method.getName().equals("onFileSent")) {
						sent.addAll(Arrays.asList(args));
					}
					// A primitive boolean return cannot take null from a proxy handler, so boolean
					// methods get TRUE and the rest get null.
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				});
		TransferChannel.getInstance().sendFile(host.transport(), name, stream, skipBytes, callback);
		host.idle();
		return sent;
	}
}
