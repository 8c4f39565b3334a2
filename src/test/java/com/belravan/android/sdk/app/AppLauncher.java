package com.belravan.android.sdk.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravan.android.sdk.service.PenHost;
import com.belravan.android.sdk.service.SDKService;
import com.belravan.standin.StandInPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: `mvn -B -q test -Dtest=AppLauncher`, with `-Dpen=true`
 * to put the stand-in pen in reach. It does the host's part (Bluetooth LE on with its permissions,
 * the binders of SDKService and BleRawService for the Intents the app binds), starts the manifest's
 * launcher activity, runs the main looper, prints the texts on the screen and draws the screen to
 * target/app-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * The host's part: PenHost's (Bluetooth on, permissions, BleRawService), the BLE feature, and
	 * SDKService's binder for the Intent that PenSessionManager binds. No app is bound yet: the
	 * app's session starts with the app's own id and token once it binds.
	 */
	static PenHost host() {
		PenHost host = new PenHost(null, null);
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Intent bind = new Intent("com.belravan.android.sdk.service.START").setClassName(host.app, SDKService.class.getName());
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), host.api.asBinder());
		return host;
	}

	/** Starts the manifest's launcher activity. */
	static Activity launch(Application app) throws ClassNotFoundException {
		return launcher(app).get();
	}

	/** Starts the manifest's launcher activity; its controller stops it later. */
	static ActivityController<? extends Activity> launcher(Application app) throws ClassNotFoundException {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs the main looper for the given seconds; dialogs wait for their display delay in real time. */
	static void run(PenHost host, int seconds, StandInPen pen) throws InterruptedException {
		for (int i = 0; i < seconds; i++) {
			if (pen != null) {
				pen.advertise();
			}
			host.idle();
			Thread.sleep(600);
			host.idle();
		}
	}

	@Test
	public void start() throws Exception {
		PenHost host = host();
		StandInPen pen = Boolean.getBoolean("pen") ? new StandInPen(host.app, PenHost.PEN_ADDRESS, "Pen A", "4.5.0.1234") : null;
		Activity activity = launch(host.app);
		run(host, 3, pen);

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
		printTexts(screen);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View window = dialog.getWindow().getDecorView();
				System.out.println("Dialog:");
				printTexts(window);
				canvas.save();
				canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
				canvas.restore();
			}
		}
		try (OutputStream out = new FileOutputStream("target/app-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drawn to target/app-screen.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if ((view instanceof TextView) && (((TextView) view).getText().length() > 0)) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
