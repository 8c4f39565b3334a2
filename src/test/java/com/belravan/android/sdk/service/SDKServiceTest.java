/*
 * Checks session start and the feature check, then the licence echo step: the app's token goes to
 * the pen on connect, and the pen is opened with dcn only after an echo that matches that token.
 */
package com.belravan.android.sdk.service;

import com.belravan.android.sdk.bleconnectivity.LicenceEcho;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.standin.StandInPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SDKServiceTest {
	static final String APP = "com.example.notes";
	static final byte[] TOKEN = "app-licence-token".getBytes();
	static final int[] FEATURES = {3, 4, 5};

	@Test
	public void startSessionAnswersTheClientAndFeaturesAreChecked() throws Exception {
		PenHost host = new PenHost(APP, TOKEN);
		host.startSession();
		assertTrue(host.called("onSessionStarted", true));
		assertEquals(0, host.api.canSupportFeatures(APP, FEATURES));
		// An empty app id has no session and gets -98, and an unknown feature level 9 gets some
		// non-zero code.
		assertEquals(-98, host.api.canSupportFeatures("", FEATURES));
		assertTrue(host.api.canSupportFeatures(APP, new int[] {9}) != 0);
	}

	@Test
	public void licenceEchoOpensThePenOnlyWhenItMatchesTheToken() throws Exception {
		PenHost host = new PenHost(APP, TOKEN);
		host.startSession();
		host.api.canSupportFeatures(APP, FEATURES);
		StandInPen pen = new StandInPen(host.app, "00:11:22:33:44:55", "Pen A", "4.5.0.1234");
		host.api.connectToDeviceUsingRecord(APP, new LSDeviceRecord("00:11:22:33:44:55", "Pen A"));
		host.idle();
		// The pen must hold exactly the token bytes the host started its session with.
		assertArrayEquals("the app sends its token to the pen", TOKEN, pen.receivedToken());
		assertTrue(host.called("onConnectedDeviceEvent"));

		// An echo of a different token drops the pen before any dcn is sent.
		LicenceEcho.echo(host.transport(), "another-token".getBytes());
		host.idle();
		assertFalse("a wrong echo drops the pen", pen.isConnected());
		assertFalse(pen.commands().contains("dcn"));

		host.api.connectToDeviceUsingRecord(APP, new LSDeviceRecord("00:11:22:33:44:55", "Pen A"));
		host.idle();
		// After reconnecting, the matching echo makes dcn the first command the pen sees.
		LicenceEcho.echo(host.transport(), TOKEN);
		host.idle();
		assertEquals("dcn", pen.commands().get(0));
	}
}
