package com.belravan.android.sdk.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.belravan.android.sdk.app.analytics.EventName;
import com.belravan.android.sdk.app.fragment.FragmentInteractionListener;
import com.belravan.android.sdk.app.fragment.PenInfoFragment;
import com.belravan.android.sdk.app.fragment.RegistrationFragment;
import com.belravan.android.sdk.app.fragment.SectionedListFragment;
import com.belravan.android.sdk.app.fragment.WelcomeFragment;
import com.belravan.android.sdkservice.data.BatteryInfo;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.android.sdkservice.data.VersionInfo;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.smartpenutility.R;

/**
 * The app's activity and launcher. It hosts the screens in R.id.main_frame: the first-run screens
 * until the pref "welcome-dismissed" is set, then the pen list, the pen details and the
 * registration. It binds PenSessionManager to the service while it is started, and it is also
 * started by the service's SCAN_AND_CONNECT Intent, then it scans, connects and finishes.
 */
public class PenHomeActivity extends PenInfoActivity implements FragmentInteractionListener {

	static final String TAG = PenHomeActivity.class.getSimpleName();

	static final String ACTION_SCAN_AND_CONNECT = "com.belravan.android.sdk.service.SCAN_AND_CONNECT";

	/**
	 * Intent extras of the modes that another app opens the activity in (SdkApi showPenSettingsView,
	 * showPenRegistrationView): the pen's details, which close when the pen leaves or its firmware
	 * update ends, or the registration, which closes once sent or skipped.
	 */
	public static final String EXTRA_KEEP_OPEN = "keepOpen";
	public static final String EXTRA_FINISH_ON_SKIP = "finishOnSkip";

	/** Setting: the address the registration form is posted to. */
	static final String REGISTRATION_URL_SETTING = "registration-url";

	/**
	 * Static, so it outlives the instance. Every onCreate overwrites it from the keepOpen extra,
	 * so a later plain launch resets it to false.
	 */
	private static boolean firmwareUpdate = false;

	Context activityContext = null;
	public boolean mainContentActive = false;
	public boolean finishOnSkip = false;

	private boolean penNameDlgVisible = false;
	private boolean settingsVisible = false;
	private Menu optionsMenu = null;
	private final UserActivationInfo registrationInfo = new UserActivationInfo();
	private final PenDisconnectReceiver disconnectReceiver = new PenDisconnectReceiver();

	/** @return true if the activity was started only to update the pen's firmware */
	public static boolean isFirmwareUpdate() {
		return firmwareUpdate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		setContentView(R.layout.pen_home);
		logEvent(EventName.kLSCAE_App_Launch);

		// Registered here and unregistered in onDestroy. The export flag exists from API 33 on;
		// with it, only broadcasts from this app or the system reach the receiver.
		IntentFilter filter = new IntentFilter("com.belravan.sdkservice.PEN_DISCONNECTED");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(disconnectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(disconnectReceiver, filter);
		}

		checkDeviceCompatibility();

		Intent intent = getIntent();
		if (ACTION_SCAN_AND_CONNECT.equals(intent.getAction())) {
			// another app asks for a pen: scan once the session is up, finish once the pen opens
			Log.i(TAG, "onCreate() - scan and connect for " + intent.getStringExtra(Intent.EXTRA_TEXT)
					+ ", manual=" + intent.getBooleanExtra("isManualScan", false));
			// Set before any permission request, so that onRequestPermissionsResult rescans
			// instead of plainly scanning.
			PenSessionManager.getInstance().connectOnScan = true;
			if (!hasScanPermissions()) {
				requestPermissions(SCAN_PERMISSIONS, REQUEST_SCAN_PERMISSIONS);
			}
		}

		boolean keepOpen = intent.getBooleanExtra(EXTRA_KEEP_OPEN, false);
		finishOnSkip = intent.getBooleanExtra(EXTRA_FINISH_ON_SKIP, false);
		firmwareUpdate = keepOpen;

		FragmentManager fm = getFragmentManager();
		// After recreation the fragments come back by tag. The details count as shown again only
		// through sectionedListFragment being non-null.
		if (savedInstanceState != null) {
			penInfoFragment = (PenInfoFragment) fm.findFragmentByTag("PenInfoFragment");
			sectionedListFragment = (SectionedListFragment) fm.findFragmentByTag("SectionedListFragment");
			mainContentActive = (penInfoFragment != null);
		} else if (!keepOpen && !finishOnSkip
				&& !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("welcome-dismissed", false)) {
			fm.beginTransaction().add(R.id.main_frame, WelcomeFragment.newInstance(), "welcomeFragment").commit();
		} else {
			// Adds the pen list first, so that the details or the registration are shown over it.
			onLsPlusInstallDone();
			if (keepOpen) {
				PenSessionManager.getInstance().setKeepOpen(true);
				selectMenuItem(R.id.action_settings);
			} else if (finishOnSkip) {
				// With no pen, the label is the blank info's "--".
				showRegistration(getPenInfo().getLabel());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// a screen of the app still bound (it stops after this one starts) hands the service over
		PenSessionManager manager = PenSessionManager.getInstance();
		// Unbinds the previous context before binding, so the manager ends up bound through this
		// activity.
		manager.unbindFromService(manager.context);
		manager.bindToService(this);
	}

	@Override
	protected void onStop() {
		PenSessionManager.getInstance().unbindFromService(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(disconnectReceiver);
		// Drops dialogs still queued for this activity.
		getDialogQueue().clear();
		super.onDestroy();
	}

	/**
	 * Tells the user when this device can't be used with a smartpen.
	 */
	private void checkDeviceCompatibility() {
		int result = new DeviceCompatibilityChecker(this).checkCompatibility();
		// 0 means compatible. 2 gets the no-BLE text; any other non-zero value gets the general
		// one.
		if (result != 0) {
			Log.w(TAG, "checkDeviceCompatibility() - not compatible, result=" + result);
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_device_not_compatible)
					.setMessage((result == 2) ? R.string.text_no_ble : R.string.text_device_not_compatible)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}

	@Override
	public void onLsPlusInstallDone() {
		mainContentActive = true;
		penInfoFragment = PenInfoFragment.newInstance();
		// Allows state loss because this may run from a fragment callback after the state is
		// saved. On recreation the list is then not restored, rather than the commit throwing.
		getFragmentManager().beginTransaction().add(R.id.main_frame, penInfoFragment, "PenInfoFragment").commitAllowingStateLoss();
		showMainTitle();
		// once the list is shown: the paired pens and the connected one
		Handler handler = new Handler();
		// Posted so that both run after the pending transaction has been applied on the main
		// thread.
		handler.post(refreshRunnable);
		handler.post(PenSessionManager.getInstance().statusRefreshTask);
	}

	@Override
	public void onActivationStateChanged(String displayId, String label, int state) {
		Log.i(TAG, "onActivationStateChanged() - " + displayId + ", state=" + state);
		// 2: registration sent, 3: activated
		boolean skipped = PreferenceManager.getDefaultSharedPreferences(this).contains("last-skip-reg-time");
		// offered on the pen list: while the details are open it waits for Back to the list
		if ((state >= 0) && (state < 2) && mainContentActive && !skipped && !isFinishing() && (sectionedListFragment == null)
				&& !isRegistrationFormShown()) {
			showRegistration(label);
		}
	}

	private boolean isRegistrationFormShown() {
		return getFragmentManager().findFragmentByTag("RegistrationFragment") != null;
	}

	/** Shows the registration form over the pen list. */
	private void showRegistration(String label) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (penInfoFragment != null) {
			ft.hide(penInfoFragment);
		}
		ft.add(R.id.main_frame, RegistrationFragment.newInstance(label), "RegistrationFragment");
		// Back pops this transaction, which removes the form and shows the hidden list again.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pen_home, menu);
		optionsMenu = menu;
		menu.findItem(R.id.action_settings).setVisible(settingsVisible);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			showPenDetails();
			// showPenDetails may refuse, so the title only changes once the details are really
			// shown.
			if (isPenDetailsShown()) {
				getActionBar().setTitle(R.string.title_pen_details);
			}
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Closes the pen details, back to the pen list. */
	@Override
	public void onBackPressed() {
		// The details are not on the back stack and are removed by hand. Otherwise Back pops the
		// registration form or leaves the activity.
		if (sectionedListFragment == null) {
			super.onBackPressed();
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(sectionedListFragment);
		if (penInfoFragment != null) {
			ft.show(penInfoFragment);
		}
		ft.commitAllowingStateLoss();
		// Cleared so that isPenDetailsShown is false and a waiting registration can be offered.
		sectionedListFragment = null;
		setPenDetailsShown(false);
		showMainTitle();
		// the list and the pen's state again: a registration waiting for the list is offered
		new Handler().post(refreshRunnable);
		if (isPenConnected()) {
			showMenuItemsForPen();
		} else {
			showMenuItemsNoSettings();
		}
	}

	private void showMainTitle() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.title_belravan_link);
			actionBar.setIcon(null);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}

	/** Shows the connected pen's details over the pen list, unless the registration form is shown. */
	private void showPenDetails() {
		// Prevents a second details fragment from being stacked, and keeps the details from
		// covering the registration form.
		if ((sectionedListFragment != null) || isRegistrationFormShown()) {
			return;
		}
		sectionedListFragment = SectionedListFragment.newInstance(PenSessionManager.getInstance().getPenInfo());
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (penInfoFragment != null) {
			ft.hide(penInfoFragment);
		}
		ft.add(R.id.main_frame, sectionedListFragment, "SectionedListFragment");
		ft.commitAllowingStateLoss();
		setPenDetailsShown(true);
		hideMenuItems();
	}

	/** Does what the options menu item does. */
	public void selectMenuItem(int itemId) {
		if (itemId == R.id.action_settings) {
			showPenDetails();
		}
	}

	private void setSettingsVisible(boolean visible) {
		settingsVisible = visible;
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_settings).setVisible(visible);
		}
	}

	public void hideMenuItems() {
		setSettingsVisible(false);
	}

	public void showMenuItemsForPen() {
		setSettingsVisible(true);
	}

	public void showMenuItemsNoSettings() {
		setSettingsVisible(false);
	}

	public boolean isPenConnected() {
		// A pen counts as connected whenever the manager has a name for it.
		return PenSessionManager.getInstance().getPenName() != null;
	}

	/** @return true if another Intent than the launcher's started the activity */
	public boolean isNotMainLaunch() {
		// An Intent with no action also counts as not a main launch.
		return !Intent.ACTION_MAIN.equals(getIntent().getAction());
	}

	/** @return true while the pen details are shown */
	boolean isPenDetailsShown() {
		return sectionedListFragment != null;
	}

	/** @return true while the pen list is shown */
	boolean isPenListShown() {
		return penInfoShown;
	}

	/**
	 * A pen was found: connects a pen already paired, asks about any other one.
	 */
	void connectDevice(LSDeviceRecord record, boolean autoConnect) {
		// Only a paired pen connects without asking. A pen in pairing mode, or one that is not
		// paired, gets the dialog.
		if (autoConnect && record.isPaired()) {
			PenSessionManager.getInstance().connectToRecord(record);
		} else {
			// May be called off the main thread, so the dialog is posted to it.
			runOnUiThread(new ConnectDialogRunnable(this, record.isInPairingMode(), record));
		}
	}

	/** Tells the user that the pen needs its PIN code. */
	void showPinCodeDialog(LSDeviceRecord record) {
		runOnUiThread(new PinCodeDialogRunnable(this, record));
	}

	/** Pair or Connect was pressed for a pen found. */
	void connectToRecord(LSDeviceRecord record) {
		PenSessionManager.getInstance().connectToRecord(record);
	}

	public void setPenNameDlgVisible(boolean visible) {
		penNameDlgVisible = visible;
	}

	/** The hand toggle: true for left-handed. */
	public void setLeftHanded(boolean leftHanded) {
		PenSessionManager.getInstance().setLeftHanded(leftHanded);
	}

	/** The sound toggle. */
	public void setPenNotifications(boolean soundOn) {
		PenSessionManager.getInstance().setSoundOn(soundOn);
	}

	/**
	 * Renames the pen.
	 *
	 * @return true if the new name was sent to the pen
	 */
	public boolean setPenName(String name) {
		return PenSessionManager.getInstance().setPenName(name);
	}

	/** "Find my smartpen": starts or stops the pen's signal. */
	public void toggleFindPen() {
		PenSessionManager.getInstance().toggleFindPen();
	}

	/** Sets the pen's activation state: 2 when the registration is sent, 3 once it is accepted. */
	public void setPenActivationState(int activationState) {
		PenSessionManager.getInstance().setPenActivationState(activationState);
	}

	public void setPenToken(String token) {
		PenSessionManager.getInstance().setPenActivationToken(token);
	}

	/** Posts the registration form to the address of the setting "registration-url". */
	public void submitRegistration(String formBody) {
		String url = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(REGISTRATION_URL_SETTING, "https://www.pen-maker.example/register");
		new ServerRequestTask(this).execute(new String[] {url, formBody});
	}

	public UserActivationInfo getRegistrationInfo() {
		return registrationInfo;
	}

	/**
	 * Asks the pen for its info again.
	 *
	 * @return the info last received, null if none
	 */
	public PenInfo refreshPenInfo() {
		PenSessionManager.getInstance().requestPenInfo();
		return PenSessionManager.getInstance().getPenInfo();
	}

	/** @return the info last received, or a blank one for no pen */
	public PenInfo getPenInfo() {
		PenInfo info = PenSessionManager.getInstance().getPenInfo();
		if (info == null) {
			// A blank info with "--" labels and zero values, so callers need no null check.
			info = new PenInfo(0, 0, "--", "--", 0, new VersionInfo(null, null, null, null, null), null,
					new BatteryInfo(0, 0f, 0));
		}
		return info;
	}
}
