/*
 * Drives the app from its launcher activity through first-run screens, pairing, registration and a
 * scan started by another app, all inside one PenHost per test. Each test gets the host from
 * AppLauncher.host(), launches or builds PenHomeActivity, clicks views and then idles the host so
 * that posted main-looper work runs before the next assertion. PenSessionManager.getInstance() is
 * a singleton that several steps share: its authToken is what the launcher flows echo to open the
 * pen. Default SharedPreferences carry "welcome-dismissed" and the registration URL from one
 * launch to the next.
 */
package com.belravan.android.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belravan.android.sdk.bleconnectivity.LicenceEcho;
import com.belravan.android.sdk.service.PenHost;
import com.belravan.android.sdkservice.devicesession.LSDeviceSession;
import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener;
import com.belravan.smartpenutility.R;
import com.belravan.standin.RegistrationServer;
import com.belravan.standin.StandInPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PenHomeActivityTest {
	/**
	 * The token of the other app's session built by sketchbookSession; the scan-from-another-app
	 * test echoes these bytes so the pen opens for that app, while the launcher flows echo
	 * PenSessionManager's own authToken.
	 */
	static final byte[] TOKEN = "sketchbook-licence-token".getBytes();

	@Test
	public void launcherActivityOpensOnTheWelcomeScreen() throws Exception {
		// No pen is created here, so nothing advertises and nothing connects during launch.
		Activity activity = AppLauncher.launch(AppLauncher.host().app);
		assertNotNull(activity.getFragmentManager().findFragmentByTag("welcomeFragment"));
		assertTrue(activity.findViewById(R.id.no_pen_button).isShown());
		// getLatestDialog is null only when no dialog of any kind was shown during launch.
		assertNull("no compatibility dialog", ShadowDialog.getLatestDialog());
	}

	@Test
	public void noPenLeadsThroughIntroAndLsPlusToThePenListWhereLaterStartsOpen() throws Exception {
		PenHost host = AppLauncher.host();
		Activity activity = AppLauncher.launch(host.app);
		click(host, activity, R.id.no_pen_button);
		assertNotNull(activity.getFragmentManager().findFragmentByTag("AppIntroFragment"));
		click(host, activity, R.id.continue_button);
		assertNotNull(activity.getFragmentManager().findFragmentByTag("LSPlusInstallFragment"));
		click(host, activity, R.id.skip_button);
		// Group 1 of the expandable pen list carries the paired-smartpen header once Skip has led
		// to the list.
		assertEquals(activity.getString(R.string.hdr_paired_smartpen), penList(activity).getGroup(1));
		// Skipping the LS+ screen stores this flag, and the next launch reads it.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("welcome-dismissed", false));

		// A second launch on the same host and preferences: because the flag is set, it opens
		// PenInfoFragment instead of the welcome screen.
		Activity later = AppLauncher.launch(host.app);
		assertNotNull(later.getFragmentManager().findFragmentByTag("PenInfoFragment"));
	}

	/**
	 * First run with a pen that is not activated, another app holding a session: Continue finds the
	 * pen, Pair opens it, and after Skip on the LS+ screen the registration form opens over the pen
	 * list, one screen at a time with the details, and the list shows the pen connected.
	 * The app is then closed and started again with the pen in reach: the pen reconnects.
	 */
	@Test
	public void firstRunPairsAndRegistersThePenWhichReconnectsOnTheNextStart() throws Exception {
		PenHost host = AppLauncher.host();
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		RegistrationServer server = new RegistrationServer();
		try {
			// Points registration at the local RegistrationServer, so a sent form shows up in
			// server.registrations().
			PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString(PenHomeActivity.REGISTRATION_URL_SETTING, server.url()).commit();
			// another app holds a session with no pen: the app started from the launcher still scans and pairs for itself
			assertTrue(sketchbookSession(host).start());
			// Lets the other app's bind and session start finish before the app is launched.
			host.idle();
			// The controller is kept so that this first activity can be paused, stopped and
			// destroyed later in the test.
			ActivityController<? extends Activity> first = AppLauncher.launcher(host.app);
			Activity activity = first.get();
			// Continue on the welcome screen starts the scan that the advertising pen answers.
			click(host, activity, R.id.continue_button);
			newPenDialog(host, pen, activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.idle();
			// The pen opens only after its licence echo carries the app's own authToken.
			LicenceEcho.echo(host.transport(), PenSessionManager.getInstance().authToken);
			AppLauncher.run(host, 1, null);
			click(host, activity, R.id.continue_button);
			click(host, activity, R.id.skip_button);
			AppLauncher.run(host, 2, null);
			// Two seconds after Skip, the registration form is expected over the pen list.
			assertTrue(shows(activity, "RegistrationFragment"));
			// one screen at a time: Settings doesn't open the details beside the form
			assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
			host.idle();
			assertFalse(shows(activity, "SectionedListFragment"));
			// Back on the form, the pen tapped: the details alone, the form offered again on the list
			assertTrue(activity.getFragmentManager().popBackStackImmediate());
			ExpandableListView list = activity.findViewById(R.id.exp_list_view);
			// Clicks the flat position of child 0 in group 0, which is the pen's row; the row view
			// itself is passed as null.
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
			AppLauncher.run(host, 2, null);
			assertTrue(shows(activity, "SectionedListFragment"));
			assertFalse(shows(activity, "RegistrationFragment"));
			activity.onBackPressed();
			AppLauncher.run(host, 2, null);
			assertTrue(shows(activity, "RegistrationFragment"));
			((TextView) activity.findViewById(R.id.tv_email)).setText("ada@example.org");
			click(host, activity, R.id.reg_activation_btn);
			// Polls the main looper until the pen's pp2030 property holds 3 in its first byte, the
			// same condition the registration tests in PenScreensTest wait for.
			PenScreensTest.until(() -> pen.property("pp2030")[0] == 3);
			// Exactly one registration reached the server.
			assertEquals(1, server.registrations().size());
			assertEquals(activity.getString(R.string.hdr_connected_smartpen), penList(activity).getGroup(0));
			assertEquals("Pen A", penList(activity).getChild(0, 0));

			// Ending the first activity's lifecycle disconnects the pen, as the next assertion
			// checks.
			first.pause().stop().destroy();
			host.idle();
			assertFalse(pen.isConnected());
			// A fresh launch with the pen still in reach; the new connection has to pass the
			// licence check again, so the echo is repeated.
			activity = AppLauncher.launch(host.app);
			AppLauncher.run(host, 1, null);
			LicenceEcho.echo(host.transport(), PenSessionManager.getInstance().authToken);
			AppLauncher.run(host, 2, null);
			assertEquals(activity.getString(R.string.hdr_connected_smartpen), penList(activity).getGroup(0));
			assertEquals("Pen A", penList(activity).getChild(0, 0));
		} finally {
			// The server is stopped even when an assertion above fails.
			server.stop();
		}
	}

	@Test
	public void scanAndConnectFromAnotherAppOpensThePenForThatAppAndTheScreenFinishes() throws Exception {
		PenHost host = AppLauncher.host();
		// the app's pen list is open behind
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("welcome-dismissed", true).commit();
		// This activity stays behind as the app's own pen list while the other app asks for a
		// scan.
		ActivityController<? extends Activity> behind = AppLauncher.launcher(host.app);
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		LSDeviceSession session = sketchbookSession(host);
		assertTrue(session.start());
		host.idle();
		// Asking the service to scan and connect makes it start an activity; the next line checks
		// that the Intent resolves to PenHomeActivity.
		session.startScanAndConnectPen(true);
		AppLauncher.run(host, 1, null);
		Intent intent = shadowOf(host.app).getNextStartedActivity();
		assertEquals(PenHomeActivity.class.getName(), host.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		// Pause, build the new activity, then stop: the order of a normal switch from one activity
		// to another.
		behind.pause();
		Activity activity = Robolectric.buildActivity(PenHomeActivity.class, intent).setup().get();
		behind.stop();
		newPenDialog(host, pen, activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		// Echoing TOKEN rather than the app's authToken opens the pen for the sketchbook session.
		LicenceEcho.echo(host.transport(), TOKEN);
		host.idle();
		assertTrue(host.called("onOpenedDeviceEvent"));
		// Once the pen is opened for the other app, the screen finishes by itself.
		assertTrue(activity.isFinishing());
		// A battery request over that app's transport gets its reply, which shows the session can
		// send commands.
		session.getCommandTransport().getBatteryInfo();
		host.idle();
		assertTrue(host.called("onBatteryInfo"));
	}

	/**
	 * A session for "com.example.sketchbook" with TOKEN; its three listeners come from
	 * host.listener, and host.called is later asked for callback names such as
	 * onOpenedDeviceEvent.
	 */
	private static LSDeviceSession sketchbookSession(PenHost host) {
		return new LSDeviceSession(host.app, "com.example.sketchbook", TOKEN, host.listener(LSDeviceSessionCallback.class),
				host.listener(LSSessionConnectionDataListener.class), host.listener(LSSessionConnectionResultListener.class));
	}

	/** The pen in reach advertises to the scan: the "new smartpen found" dialog shows. */
	private static AlertDialog newPenDialog(PenHost host, StandInPen pen, Activity activity) throws Exception {
		// One second with the pen advertising on each tick.
		AppLauncher.run(host, 1, pen);
		// The cast fails if the latest dialog is not an AlertDialog; the title check then confirms
		// that it is the new-smartpen dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.title_new_smartpen_found), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static boolean shows(Activity activity, String tag) {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
		// A fragment that is missing, or present but not visible, counts as not shown.
		return (fragment != null) && fragment.isVisible();
	}

	private static void click(PenHost host, Activity activity, int id) {
		// performClick returns true only if the view has a click listener, so a dead button fails
		// here; idle then runs whatever the click posted.
		assertTrue(activity.findViewById(id).performClick());
		host.idle();
	}

	private static ExpandableListAdapter penList(Activity activity) {
		// The adapter that gives the group headers and child names the tests compare.
		return ((ExpandableListView) activity.findViewById(R.id.exp_list_view)).getExpandableListAdapter();
	}
}
