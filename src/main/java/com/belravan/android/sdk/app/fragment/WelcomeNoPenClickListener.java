/*
 * Handles the no-pen button on the first welcome page: it logs a continue-without-pen event for
 * panel OOBE1, stores the welcome-dismissed preference, removes the fragment tagged
 * welcomeFragment if present and adds the app intro to main_frame. Both transactions use
 * commitAllowingStateLoss, so they go through after state is saved but may not be restored.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.android.sdk.app.analytics.EventName;
import com.belravan.android.sdk.app.analytics.EventProperty;
import com.belravan.smartpenutility.R;

import org.json.JSONObject;

class WelcomeNoPenClickListener implements View.OnClickListener {
    final WelcomeFragment fragment;
    /**
     * Passed from WelcomeFragment.onCreateView; it must be non-null at click time because
     * getBaseContext is called on it.
     */
    final Activity activity;

    WelcomeNoPenClickListener(final WelcomeFragment fragment, final Activity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        //fire off an AE indicating continue without pen
        try {
            // This local shadows the activity field only inside the try block, and any failure
            // here is dropped.
            PenInfoActivity activity = (PenInfoActivity) fragment.getActivity();
            JSONObject args = new JSONObject();
            args.put(EventProperty.kLSCAE_OOBE_Prop_Panel.getValue(), EventProperty.kLSCAE_OOBE_Prop_Panel_OOBE1.getValue());
            activity.logAnalyticsEvent(EventName.kLSCAE_OOBE_ContinueWithoutPen, args);
        } catch (Exception e) {
        }

        // dismiss the welcome dialog setting the welcome flag do not show again
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        SharedPreferences.Editor ed = sp.edit();
        // Same key as NotConnectedNoPenClickListener writes, so both no-pen paths set the same
        // flag.
        ed.putBoolean("welcome-dismissed", true);
        ed.apply();

        FragmentManager fm = fragment.getFragmentManager();
        // WelcomeFragment.showNotConnectedWelcome looks up the same lowercase tag.
        Fragment welcomeFragment = fm.findFragmentByTag("welcomeFragment");
        // if we already have a welcome fragment, remove it
        if (welcomeFragment != null) {
            // The removal is committed as its own transaction before the add transaction is begun.
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(welcomeFragment);
            ft.commitAllowingStateLoss();
        }
        // create a new instance of the appIntro dialog
        AppIntroFragment appIntroFragment = AppIntroFragment.newInstance();

        // add the appIntro dialog
        FragmentTransaction ft = fm.beginTransaction();
        // AppIntroNextClickListener finds and removes this page by the tag AppIntroFragment.
        ft.add(R.id.main_frame, appIntroFragment, "AppIntroFragment");
        // Show the fragment
        ft.show(appIntroFragment);
        // Allowing state loss keeps this commit from throwing when the click arrives after the
        // activity has saved its state.
        ft.commitAllowingStateLoss();
    }
}
