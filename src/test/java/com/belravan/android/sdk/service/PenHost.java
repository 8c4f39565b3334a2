package com.belravan.android.sdk.service;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.belravan.android.sdk.afd.AfdHandler;
import com.belravan.android.sdk.app.PenSessionManager;
import com.belravan.android.sdk.bleconnectivity.BleRawService;
import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.LicenceEcho;
import com.belravan.android.sdk.firmware.FirmwareUpdater;
import com.belravan.android.sdk.response.ConnectionTracker;
import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.android.sdkservice.SdkApi;
import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.standin.StandInPen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the service under Robolectric: Bluetooth on with its permissions granted, an
 * ANDROID_ID, the BleRawService binder registered for the transport's bind, and SDKService bound
 * with an Intent that carries the app id and auth token, as PenSessionManager binds it.
 */
public class PenHost {
	public static final String PEN_ADDRESS = "00:11:22:33:44:55";
	public final Application app = RuntimeEnvironment.getApplication();
	public final SDKService service;
	public final SdkApi api;
	public final BleRawService raw;
	public final String appId;
	public final byte[] authToken;
	/** Everything the service called back on the client's three listeners, as "method arg0 arg1 ...". */
	public final List<String> calls = new ArrayList<>();
	/**
	 * arguments.get(i) belongs to calls.get(i). A call without arguments gets an empty array,
	 * never null.
	 */
	public final List<Object[]> arguments = new ArrayList<>();

	public PenHost(String appId, byte[] authToken) {
		this.appId = appId;
		this.authToken = authToken;
		// Bluetooth and its permissions are in place before the service is built.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		raw = Robolectric.setupService(BleRawService.class);
		// The transport's bindService to BleRawService is answered with raw's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleRawService.class), new BleRawService.LocalBinder(raw));
		// Statics are reset before SDKService is built, so it starts from a new process's state
		// rather than the last test's.
		newProcess();
		Intent bind = new Intent("com.belravan.android.sdk.service.START")
				.setClassName(app, SDKService.class.getName())
				.putExtra("appId", appId)
				.putExtra("authToken", authToken);
		// create() runs onCreate with the bind Intent. onBind with the same Intent gives the
		// client's binder, and asInterface on a local binder calls the service directly.
		service = Robolectric.buildService(SDKService.class, bind).create().get();
		api = SdkApi.Stub.asInterface(service.onBind(bind));
	}

	/**
	 * Gives the test the static state of a new app process: Robolectric keeps the app's statics
	 * from one test to the next.
	 */
	static void newProcess() {
		// Each row holds a class, a field and a value. Byte fields need their (byte) casts because
		// Field.set widens an Integer but never narrows it, so an Integer would throw
		// IllegalArgumentException.
		Object[][] fields = {
			{ConnectionTracker.class, "instance", null}, {ConnectionTracker.class, "nextId", (byte) 1},
			{ConnectionTracker.class, "lastId", (byte) 0}, {PairedPenStore.class, "instance", null},
			{FirmwareUpdater.class, "latestVersion", 0L}, {FirmwareUpdater.class, "manifest", null},
			{BleTransport.class, "lastPacketLength", 0}, {BleTransport.class, "manager", null},
			{SDKService.class, "scanning", false}, {SDKService.class, "queryInProgress", false},
			{SDKService.class, "sdkSession", null}, {AfdHandler.class, "instance", null},
			{LocalBroadcastManager.class, "mInstance", null}, {PenSessionManager.class, "instance", null},
		};
		try {
			for (Object[] field : fields) {
				Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
				// setAccessible lets the write reach fields that are not public.
				f.setAccessible(true);
				// The target is null because every field here is static.
				f.set(null, field[2]);
			}
		} catch (ReflectiveOperationException e) {
			// A renamed or removed field fails every test at once instead of leaking state.
			throw new IllegalStateException(e);
		}
	}

	/** Starts the app's session with listeners that record every callback. */
	public void startSession() throws Exception {
		api.startSession(appId, authToken, listener(LSDeviceSessionCallback.class),
				listener(LSSessionConnectionDataListener.class), listener(LSSessionConnectionResultListener.class));
	}

	/**
	 * Starts the session, connects to the pen and opens it behind the licence check: the test feeds
	 * the echo of the app's token itself.
	 */
	public StandInPen openPen() throws Exception {
		return openPen(new StandInPen(app, PEN_ADDRESS, "Pen A", "4.5.0.1234"));
	}

	public StandInPen openPen(StandInPen pen) throws Exception {
		startSession();
		// Features are declared before connecting, as a client would do.
		api.canSupportFeatures(appId, new int[] {3, 4, 5});
		api.connectToDeviceUsingRecord(appId, new LSDeviceRecord(PEN_ADDRESS, "Pen A"));
		idle();
		// The pen opens only after the licence check, and the test echoes the token itself.
		LicenceEcho.echo(transport(), authToken);
		idle();
		return pen;
	}

	/** Runs what is due on the main looper within the next second. */
	public void idle() {
		// Tasks due later than one second of looper time stay queued, so timed work such as the
		// scan's stop runs only when a test advances that far.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public BleTransport transport() {
		// This is valid only after a session has started.
		return (BleTransport) SDKService.sdkSession.getTransport();
	}

	/** @return true if the service called back the method (with this first argument, if given) */
	public boolean called(String method, Object... firstArgument) {
		for (int i = 0; i < calls.size(); i++) {
			// With no firstArgument, any call of the method matches. Otherwise its recorded first
			// argument must equal the one given.
			if (calls.get(i).equals(method) && (firstArgument.length == 0 || firstArgument[0].equals(arguments.get(i)[0]))) {
				return true;
			}
		}
		return false;
	}

	/** The arguments of the last call of the method, or null. */
	public Object[] last(String method) {
		// The search runs from the end, so the latest call wins.
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).equals(method)) {
				return arguments.get(i);
			}
		}
		return null;
	}

	/** A listener of the client's that records every callback in calls and arguments. */
	@SuppressWarnings("unchecked")
	public <T> T listener(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			// equals, hashCode and toString go to the PenHost and are not recorded.
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, args);
			}
			calls.add(method.getName());
			arguments.add(args == null ? new Object[0] : args);
			// A primitive boolean return cannot take null, so boolean callbacks answer false.
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}
}
