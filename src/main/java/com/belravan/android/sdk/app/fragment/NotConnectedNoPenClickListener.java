/*
 * Handles the no-pen button on the not-connected welcome page: it logs a continue-without-pen
 * event for panel OOBE2, stores the welcome-dismissed preference, then swaps the not-connected
 * page for the app intro. The removal and the add run as two transactions committed in that order
 * through the fragment's FragmentManager, so the fragment must still be attached when clicked.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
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

class NotConnectedNoPenClickListener implements View.OnClickListener {
    final WelcomeNotConnectedFragment fragment;
    /**
     * Captured at construction and used only to reach the preferences context; the analytics call
     * uses the fragment's current activity instead.
     */
    final Activity activity;

    NotConnectedNoPenClickListener(final WelcomeNotConnectedFragment fragment, final Activity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        //fire off an AE indicating continue without pen
        try {
            // This local shadows the activity field for the rest of the try block only.
            PenInfoActivity activity = (PenInfoActivity) fragment.getActivity();
            JSONObject args = new JSONObject();
            args.put(EventProperty.kLSCAE_OOBE_Prop_Panel.getValue(), EventProperty.kLSCAE_OOBE_Prop_Panel_OOBE2.getValue());
            activity.logAnalyticsEvent(EventName.kLSCAE_OOBE_ContinueWithoutPen, args);
        } catch (Exception e) {
        }


        // dismiss the welcome dialog setting the welcome flag do not show again
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        SharedPreferences.Editor ed = sp.edit();
        // WelcomeNoPenClickListener writes the same key, so either no-pen path marks the welcome
        // as dismissed.
        ed.putBoolean("welcome-dismissed", true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after already sees true.
        ed.apply();

        FragmentManager fm = fragment.getFragmentManager();
        // remove the Not Connected dialog
        FragmentTransaction ft = fm.beginTransaction();

        // When no fragment carries this tag, the transaction commits with no operations.
        if (fm.findFragmentByTag("WelcomeNotConnectedFragment") != null)
            ft.remove(fm.findFragmentByTag("WelcomeNotConnectedFragment"));
        // Plain commit, unlike commitAllowingStateLoss, throws IllegalStateException if the
        // activity has already saved its instance state.
        ft.commit();

        FragmentTransaction addTransaction = fm.beginTransaction();
        // The tag AppIntroFragment is the one AppIntroNextClickListener looks up to remove this
        // page later.
        AppIntroFragment appIntroFragment = AppIntroFragment.newInstance();   // Create a new instance of the appIntro dialog
        addTransaction.add(R.id.main_frame, appIntroFragment, "AppIntroFragment"); // Add the fragment
        addTransaction.show(appIntroFragment);     // Show the fragment
        addTransaction.commit();                   // Commit the transaction

    }
}
