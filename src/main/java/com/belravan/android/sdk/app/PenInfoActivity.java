package com.belravan.android.sdk.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.belravan.android.sdk.app.analytics.EventName;
import com.belravan.android.sdk.app.fragment.PenInfoFragment;
import com.belravan.android.sdk.app.fragment.SectionedListFragment;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.smartpenutility.R;

import org.json.JSONObject;

/**
 * Base of the app's activity: the dialog queue, the screens' flags, analytics, the pen scan and the
 * pen status that PenSessionManager hands on.
 */
public abstract class PenInfoActivity extends Activity {

	static final String TAG = PenInfoActivity.class.getSimpleName();

	/** Request code of the Bluetooth permissions asked for before a scan. */
	static final int REQUEST_SCAN_PERMISSIONS = 1;

	/**
	 * Runtime permissions from API 31 (S). hasScanPermissions is always true below that level.
	 */
	static final String[] SCAN_PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

	String appTitle = null;
	String appVersion = null;
	/**
	 * Built when the field is initialised, so the session manager exists before onCreate.
	 */
	Runnable refreshRunnable = new RefreshStatusTask(PenSessionManager.getInstance());
	PenInfoFragment penInfoFragment = null;
	SectionedListFragment sectionedListFragment = null;

	boolean introShown = false;
	boolean lsPlusInstallShown = false;
	boolean penInfoShown = false;
	boolean penDetailsShown = false;
	boolean welcomeShowing = false;
	boolean exitRequested = false;

	private DialogQueue dialogQueue = null;
	private boolean inForeground = false;
	private boolean scanInProgress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDialogQueue returns null until this line has run.
		dialogQueue = new DialogQueue(this);
		appTitle = getString(R.string.app_name);
		try {
			// appVersion stays null if the package info can't be read.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "onCreate() - no package info: " + e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		inForeground = true;
	}

	@Override
	protected void onPause() {
		inForeground = false;
		super.onPause();
	}

	/**
	 * @return the pen list of the activity that the context is, if its view is up; else null
	 */
	static PenInfoFragment penListOf(Context context) {
		// Null when the context is not this activity type, when there is no list, or when the
		// list's view is not created or has been destroyed.
		if (context instanceof PenInfoActivity) {
			PenInfoFragment listFragment = ((PenInfoActivity) context).penInfoFragment;
			if ((listFragment != null) && (listFragment.getView() != null)) {
				return listFragment;
			}
		}
		return null;
	}

	public DialogQueue getDialogQueue() {
		return dialogQueue;
	}

	/** @return true between onResume and onPause */
	public boolean isInForeground() {
		return inForeground;
	}

	/** Removes the given device from the pen's pairing table. */
	public void removePairedDevice(byte[] deviceId) {
		PenSessionManager.getInstance().removePairedDevice(deviceId);
	}

	/** Forgets the connected pen. */
	public void forgetPen() {
		PenSessionManager.getInstance().unpairPen();
	}

	/** Shows the name of the connected pen as the title of its details. */
	public void setPenLabel(String label) {
		if ((sectionedListFragment != null) && (getActionBar() != null)) {
			getActionBar().setTitle(label);
		}
	}

	/** Shows the pen that connected in the pen list. */
	public void onPenConnected(String deviceId, String name) {
		Log.i(TAG, "onPenConnected() - " + name + ", id=" + deviceId);
		if (penListOf(this) != null) {
			// Uses the field directly: penListOf(this) returning non-null proves it is set.
			penInfoFragment.setSelectedPen(name);
		}
	}

	public void logEvent(EventName name) {
		logEvent(name, null);
	}

	/** Logs an analytics event with its properties. */
	public void logEvent(EventName name, JSONObject properties) {
		Log.i(TAG, "event " + name.getValue() + ((properties != null) ? " " + properties : ""));
	}

	public void logAnalyticsEvent(EventName name, JSONObject properties) {
		logEvent(name, properties);
	}

	public boolean isScanInProgress() {
		return scanInProgress;
	}

	public void setScanInProgress(boolean scanInProgress) {
		this.scanInProgress = scanInProgress;
	}

	/** Shows the pen's info in the pen list. */
	public void showPenInfo(PenInfo info, boolean isConnected) {
		if ((penListOf(this) != null) && (info != null)) {
			penInfoFragment.setSelectedPen(info.getLabel());
		}
	}

	/** Shows the pen's info in its details. */
	public void showPenSettings(PenInfo info, boolean isConnected) {
		if (sectionedListFragment != null) {
			sectionedListFragment.updatePenInfo(info, isConnected);
		}
	}

	/** Offers the registration of a pen that is not activated. */
	public abstract void onActivationStateChanged(String displayId, String label, int state);

	/**
	 * The pen's pairing table is full: asks whether to remove the device paired last, or to give up.
	 */
	public void showPairingTableFull(LSDeviceRecord record) {
		// Not cancelable, so the user has to choose removing the last device or resetting.
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_pairing_table_full)
				.setMessage(R.string.text_pairing_table_full)
				.setPositiveButton(R.string.btn_remove_last_device, new PairedDeviceClickListener(this, this, record))
				.setNegativeButton(R.string.btn_reset, new ResetClickListener(this, this))
				.setCancelable(false)
				.show();
	}

	public void setIntroShown(boolean shown) {
		introShown = shown;
	}

	public void setLsPlusInstallShown(boolean shown) {
		lsPlusInstallShown = shown;
	}

	public void setPenInfoShown(boolean shown) {
		penInfoShown = shown;
	}

	public void setPenDetailsShown(boolean shown) {
		penDetailsShown = shown;
	}

	public void setWelcomeShowing(boolean showing) {
		welcomeShowing = showing;
	}

	/** Ends the first run: shows the pen list. */
	public abstract void onLsPlusInstallDone();

	public void setExitRequested(boolean requested) {
		exitRequested = requested;
	}

	/**
	 * Scans for pens, once the Bluetooth permissions are granted.
	 */
	public void startPenScan() {
		// Set before the permission request; a refusal clears it again in
		// onRequestPermissionsResult.
		setScanInProgress(true);
		if (hasScanPermissions()) {
			PenSessionManager.getInstance().startScan();
		} else {
			requestPermissions(SCAN_PERMISSIONS, REQUEST_SCAN_PERMISSIONS);
		}
	}

	boolean hasScanPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			for (String permission : SCAN_PERMISSIONS) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_SCAN_PERMISSIONS) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// An empty result, as when the request is interrupted, counts as refused.
		boolean granted = (grantResults.length > 0);
		for (int result : grantResults) {
			granted &= (result == PackageManager.PERMISSION_GRANTED);
		}
		PenSessionManager manager = PenSessionManager.getInstance();
		if (!granted) {
			Log.w(TAG, "onRequestPermissionsResult() - Bluetooth permissions refused, no scan");
			setScanInProgress(false);
		} else if (manager.connectOnScan) {
			manager.rescan();
		} else {
			manager.startScan();
		}
	}
}
