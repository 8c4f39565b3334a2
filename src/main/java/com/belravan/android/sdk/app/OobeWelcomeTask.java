/*
 * Swaps whichever welcome fragments are showing for the app intro in the main frame, in one
 * transaction. It does nothing unless the context is a PenInfoActivity that is not finishing.
 */
package com.belravan.android.sdk.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.belravan.android.sdk.app.fragment.AppIntroFragment;
import com.belravan.smartpenutility.R;

/**
 * During the first run, once a pen has connected, replaces the welcome screen with the app intro.
 */
class OobeWelcomeTask implements Runnable {

	final PenSessionManager manager;

	OobeWelcomeTask(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (!(manager.context instanceof PenInfoActivity) || ((PenInfoActivity) manager.context).isFinishing()) {
			return;
		}
		FragmentManager fm = ((PenInfoActivity) manager.context).getFragmentManager();
		Fragment welcome = fm.findFragmentByTag("welcomeFragment");
		Fragment notConnected = fm.findFragmentByTag("WelcomeNotConnectedFragment");
		// With neither welcome fragment present there is nothing to replace, so no intro is added.
		if ((welcome == null) && (notConnected == null)) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (welcome != null) {
			ft.remove(welcome);
		}
		if (notConnected != null) {
			ft.remove(notConnected);
		}
		ft.add(R.id.main_frame, AppIntroFragment.newInstance(), "AppIntroFragment");
		// Allowing state loss keeps the commit from throwing if the activity has already saved its
		// state.
		ft.commitAllowingStateLoss();
	}
}
