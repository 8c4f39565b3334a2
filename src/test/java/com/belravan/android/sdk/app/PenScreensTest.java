/*
 * Clicks through the pen details, registration and firmware update screens of PenHomeActivity with
 * a connected StandInPen, then checks what the pen holds afterwards. start() sets the preferences
 * that skip the welcome screen, launches the activity or builds it from another app's Intent,
 * connects straight to the pen's record, and echoes the licence when asked. penDetails, register
 * and firmwareModal build on start, while row and shows find list rows by their text. until polls
 * the main looper for conditions that depend on background work. A new host comes with each test
 * instance, so state on the host does not carry over between tests.
 */
package com.belravan.android.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belravan.android.sdk.bleconnectivity.LicenceEcho;
import com.belravan.android.sdk.service.PenHost;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.smartpenutility.R;
import com.belravan.standin.RegistrationServer;
import com.belravan.standin.StandInPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's pen details, registration and firmware screens, clicked through with the service and
 * the stand-in pen. The pen opens behind the licence check by the test's own call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PenScreensTest {
	/**
	 * JUnit creates a new instance for each test method, so this initializer gives every test its
	 * own host.
	 */
	final PenHost host = AppLauncher.host();

	@Test
	public void renameHandAndSoundChangeThePen() throws Exception {
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		// start(null, true) launches from the launcher and opens the pen; penDetails then opens
		// the details through the Settings menu item.
		Activity activity = penDetails(start(null, true));
		// Tapping the row that shows the pen's name opens the rename dialog.
		row(activity, "Pen A", true);
		Dialog rename = ShadowDialog.getLatestDialog();
		((TextView) rename.findViewById(R.id.body)).setText("Desk pen");
		rename.findViewById(R.id.ok).performClick();
		// Toggling the row labelled "right" changes the handedness, and Sound on is toggled next;
		// both changes are checked on the pen below.
		row(activity, activity.getString(R.string.label_right), false).findViewById(R.id.item_toggle).performClick();
		row(activity, activity.getString(R.string.label_sound_on), false).findViewById(R.id.item_toggle).performClick();
		host.idle();
		// The new name is stored in the pen's pp8011 property.
		assertEquals("Desk pen", new String(pen.property("pp8011")));
		assertTrue(pen.isLeftHanded());
		assertFalse(pen.isSoundOn());
	}

	@Test
	public void findMySmartpenAndTheSupportLink() throws Exception {
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		Activity activity = penDetails(start(null, true));
		row(activity, activity.getString(R.string.label_find_my_smartpen), true);
		// The find-my-smartpen row sends feedback, which the pen records under "pls".
		assertEquals(7, pen.feedback().get("pls"));
		row(activity, activity.getString(R.string.label_belravan_support), true);
		// The support row starts an activity whose data is support_url.
		assertEquals(activity.getString(R.string.support_url), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void fullPairingTableFreesASlotThenAnotherDeviceIsUnpaired() throws Exception {
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		// Pairs four other devices with fingerprints {1,2,3,4,5,0} to {1,2,3,4,5,3}, so connecting
		// meets the pairing-table-full dialog.
		for (int i = 0; i < 4; i++) {
			pen.pairWith(new byte[] {1, 2, 3, 4, 5, (byte) i}, "Phone " + i);
		}
		Activity activity = start(null, true);
		AlertDialog full = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.title_pairing_table_full), shadowOf(full).getTitle().toString());
		full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		// Accepting frees the slot of the last device paired, the one ending in 3; the first one,
		// ending in 0, stays, and the host's own fingerprint is added.
		assertFalse(pen.isPairedWith(new byte[] {1, 2, 3, 4, 5, 3}));
		assertTrue(pen.isPairedWith(new byte[] {1, 2, 3, 4, 5, 0}));
		assertTrue(pen.isPairedWith(host.transport().getFingerprint()));

		penDetails(activity);
		// Tapping another device's row asks whether to unpair it; the positive button confirms.
		row(activity, "Phone 2", true);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertFalse(pen.isPairedWith(new byte[] {1, 2, 3, 4, 5, 2}));
		assertTrue(pen.isPairedWith(new byte[] {1, 2, 3, 4, 5, 1}));
		// The unpaired device's row is gone from the details list.
		assertFalse(shows(activity.findViewById(R.id.lv_sp_info), "Phone 2"));
	}

	@Test
	public void anotherAppOpensThePenDetailsWhereThePenIsForgottenAndTheyClose() throws Exception {
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		// Another app asks for the pen settings; the service starts an activity, and its Intent is
		// used to build the screen.
		host.api.showPenSettingsView("com.example.notes");
		Activity activity = start(shadowOf(host.app).getNextStartedActivity(), true);
		assertTrue(shows(activity.findViewById(R.id.lv_sp_info), "Pen A"));
		activity.findViewById(R.id.rl_forget_this_device).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		// Forgetting removes the host's fingerprint from the pen's pairing table.
		assertFalse(pen.isPairedWith(host.transport().getFingerprint()));
		pen.dropConnection();
		host.idle();
		// Once the pen drops its connection after being forgotten, the screen finishes.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registrationIsPostedAndTheServerAnswersForANewPenThenForOneItHolds() throws Exception {
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		RegistrationServer server = new RegistrationServer();
		try {
			PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString(PenHomeActivity.REGISTRATION_URL_SETTING, server.url()).commit();
			// SUCCESS, then DUPLICATE_REGISTRATION_FOUND; a top-level domain may be longer than four letters
			for (String email : new String[] {"ada@example.org", "ada@example.museum"}) {
				// The first pass expects a new registration, the second a duplicate; in both cases
				// the server holds one registration, which is checked on every pass.
				Activity activity = register(email, true);
				until(() -> pen.property("pp2030")[0] == 3);
				assertTrue(email, activity.isFinishing());
				// pp2031 receives the form as query text with '@' sent as %40, for example
				// "&email=ada%40example.org".
				assertTrue(new String(pen.property("pp2031")).contains("&email=" + email.replace("@", "%40")));
				assertEquals(1, server.registrations().size());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void aRegistrationWithNoPenInfoIsNotPosted() throws Exception {
		// The pen is in reach, but register(..., false) never echoes the licence, so the pen is
		// not opened.
		new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		RegistrationServer server = new RegistrationServer();
		try {
			PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString(PenHomeActivity.REGISTRATION_URL_SETTING, server.url()).commit();
			register("ada@example.org", false);
			CountDownLatch earlierTasksDone = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks one at a time in order, so once this latch counts down,
			// any registration post queued before it has run; the empty check that follows is
			// therefore not a race.
			AsyncTask.SERIAL_EXECUTOR.execute(earlierTasksDone::countDown);
			assertTrue(earlierTasksDone.await(10, TimeUnit.SECONDS));
			assertTrue(server.registrations().isEmpty());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anInvalidEmailIsRefused() throws Exception {
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234");
		// "ada@example" has no top-level domain, so the form is refused with a toast, the screen
		// stays open and pp2030 keeps its single 0 byte.
		Activity activity = register("ada@example", true);
		assertEquals(activity.getString(R.string.toast_email_is_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertArrayEquals(new byte[] {0}, pen.property("pp2030"));
	}

	@Test
	public void firmwareDialogAndModalThroughAnUpdate() throws Exception {
		// The pen starts on 4.5.0.1000; the update is expected to leave it on 4.5.0.1234.
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1000");
		Activity activity = firmwareModal();
		View modal = activity.getFragmentManager().findFragmentByTag("fwu_modal").getView();
		TextView file = modal.findViewById(R.id.fwu_lbl_file);
		TextView status = modal.findViewById(R.id.fwu_lbl_status);
		// Waits until the file label shows a percentage, such as "42%", which means the upload is
		// under way.
		until(() -> file.getText().toString().matches("\\d+%"));
		assertEquals(activity.getString(R.string.label_firmware_update_wait), status.getText().toString());
		assertEquals(View.VISIBLE, file.getVisibility());
		// The install-wait status follows the upload; the revision is checked once the looper has
		// run.
		until(() -> status.getText().toString().equals(activity.getString(R.string.label_firmware_install_wait)));
		host.idle();
		assertEquals("4.5.0.1234", pen.firmwareRevision());
		assertEquals(activity.getString(R.string.label_firmware_update_exist), ((TextView) modal.findViewById(R.id.fwu_lbl_installed)).getText().toString());
		// Cancel after a finished install closes the modal, so its fragment is gone.
		modal.findViewById(R.id.fwu_btn_cancel).performClick();
		host.idle();
		assertNull(activity.getFragmentManager().findFragmentByTag("fwu_modal"));
	}

	@Test
	public void anAbortedUploadShowsTheFailure() throws Exception {
		StandInPen pen = new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1000");
		Activity activity = firmwareModal();
		View modal = activity.getFragmentManager().findFragmentByTag("fwu_modal").getView();
		// Waits until the "put" command has reached the pen, so that Cancel aborts the upload
		// while it is running.
		until(() -> pen.commands().contains("put"));
		modal.findViewById(R.id.fwu_btn_cancel).performClick();
		host.idle();
		// The aborted upload reports the transfer error, and the firmware stays unchanged; a
		// second Cancel closes the modal.
		assertEquals("FILE TX: put file error, retCode=-1", ((TextView) modal.findViewById(R.id.fwu_lbl_status)).getText().toString());
		assertEquals("4.5.0.1000", pen.firmwareRevision());
		modal.findViewById(R.id.fwu_btn_cancel).performClick();
		host.idle();
		assertNull(activity.getFragmentManager().findFragmentByTag("fwu_modal"));
	}

	/**
	 * Starts the activity from the Intent (the launcher's when null) and connects the pen; it opens
	 * behind the licence check if asked.
	 */
	private Activity start(Intent intent, boolean open) throws Exception {
		// Both preferences are written before the activity is created, which is when they are
		// read.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("welcome-dismissed", true).putLong("last-skip-reg-time", 1).commit();
		Activity activity = (intent == null) ? AppLauncher.launch(host.app) : Robolectric.buildActivity(PenHomeActivity.class, intent).setup().get();
		host.idle();
		// Connects to the known record directly instead of scanning for the pen.
		PenSessionManager.getInstance().connectToRecord(new LSDeviceRecord(PenHost.PEN_ADDRESS, "Pen A"));
		host.idle();
		if (open) {
			// Without this echo the pen stays behind the licence check, as the unregistered-post
			// and firmware-offer cases need.
			LicenceEcho.echo(host.transport(), PenSessionManager.getInstance().authToken);
			host.idle();
		}
		return activity;
	}

	private Activity penDetails(Activity activity) {
		// clickMenuItem returns false if the menu has no enabled item with that id.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		host.idle();
		return activity;
	}

	/** Opens the registration that another app asks for, fills it in and sends it. */
	private Activity register(String email, boolean open) throws Exception {
		// The other app's request starts an activity; its Intent is consumed by the next line.
		host.api.showPenRegistrationView("com.example.notes");
		Activity activity = start(shadowOf(host.app).getNextStartedActivity(), open);
		((TextView) activity.findViewById(R.id.tv_fname)).setText("Ada");
		((TextView) activity.findViewById(R.id.tv_lname)).setText("Lovelace");
		((TextView) activity.findViewById(R.id.tv_email)).setText(email);
		activity.findViewById(R.id.reg_activation_btn).performClick();
		host.idle();
		return activity;
	}

	/**
	 * Connects the pen with an older firmware: Learn more in the update dialog, which stays to be
	 * answered, then Continue in it and in its modal.
	 */
	private Activity firmwareModal() throws Exception {
		// Not opened: the firmware offer shows while the pen is still behind the licence check.
		Activity activity = start(null, false);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.title_firmware_update_option), shadowOf(offer).getTitle().toString());
		// The neutral button is Learn more; it opens the firmware page and leaves the dialog
		// showing.
		offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.idle();
		assertEquals("http://www.pen-maker.example/ls3firmware", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(offer.isShowing());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		// The pen is opened only after the offer has been accepted, and then Continue in the modal
		// starts the update.
		LicenceEcho.echo(host.transport(), PenSessionManager.getInstance().authToken);
		host.idle();
		activity.getFragmentManager().findFragmentByTag("fwu_modal").getView().findViewById(R.id.fwu_btn_cont).performClick();
		return activity;
	}

	/** Runs the main looper a task at a time until the condition holds, giving background work time. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before any task runs, so a condition that already holds returns
		// at once; otherwise up to 5000 rounds of one main-looper task and a 1 ms sleep run, and
		// the 5000th round fails with "timed out".
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 5000);
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(1);
		}
	}

	/** The row of the pen details that shows the text; tapped, if asked. */
	private View row(Activity activity, String text, boolean tap) {
		ListView list = activity.findViewById(R.id.lv_sp_info);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (shows(row, text)) {
				if (tap) {
					// Child indexes count from the first visible row, so the adapter position is
					// getFirstVisiblePosition() + i.
					list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
					host.idle();
				}
				return row;
			}
		}
		fail("no row " + text);
		return null;
	}

	/**
	 * Depth-first search: true as soon as any TextView at or under the view shows exactly the
	 * text.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return (view instanceof TextView) && text.equals(((TextView) view).getText().toString());
	}
}
