package com.belravan.android.sdk.app.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.smartpenutility.R;

/**
 * Onboarding page offering the companion app. It removes itself when that app is already installed
 * or the user skips.
 */
public class LsPlusInstallFragment extends Fragment {

    /**
     * Debug tag
     */
    static final String TAG = LsPlusInstallFragment.class.getSimpleName();

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LsPlusInstallFragment.
     */
    public static LsPlusInstallFragment newInstance() {
        LsPlusInstallFragment fragment = new LsPlusInstallFragment();
        return fragment;
    }

    public LsPlusInstallFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        View v = aInflater.inflate(R.layout.ls_plus_install, aContainer, false);

        //Set click listener for continue button
        Button continueButton = (Button) v.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new LsPlusContinueListener(this));

        //Set click listener for skip button
        Button skipButton = (Button) v.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new LsPlusSkipListener(this));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        PenInfoActivity penInfoActivity = (PenInfoActivity) getActivity();
        // Set on resume and cleared on pause, so the activity can tell whether this page is
        // visible.
        penInfoActivity.setLsPlusInstallShown(true);

        //Automatically "skip" the page if plus is already installed
        if (isAppInstalled("com.belravan.companion", getActivity().getBaseContext())) {
            // Checked on every resume, so installing the app from the store and coming back
            // removes the page on its own.
            removeInstallFragment();
        }
    }

    @Override
    public void onPause() {
        PenInfoActivity penInfoActivity = (PenInfoActivity) getActivity();
        penInfoActivity.setLsPlusInstallShown(false);
        super.onPause();
    }

    /**
     * Checks whether the specified app is installed.
     *
     * @param aAppId   app id
     * @param aContext context
     * @return True if the desired app is installed.
     */
    private static boolean isAppInstalled(String aAppId, Context aContext) {
        boolean installed;
        PackageManager pm = aContext.getPackageManager();
        try {
            // Only existence matters here; NameNotFoundException means not installed.
            pm.getPackageInfo(aAppId, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (RuntimeException e) {
            Log.e(TAG, "isAppInstalled - PackageManager crash with the following message: " + e.getMessage());
            installed = false;
        }
        return installed;
    }

    /// Remove this fragment and notify the activity.
    final void removeInstallFragment() {
        // Removal looks the fragment up by the tag "LSPlusInstallFragment". If none is found, an
        // empty transaction is committed and the activity is still notified.
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentByTag("LSPlusInstallFragment") != null) {
            transaction.remove(fm.findFragmentByTag("LSPlusInstallFragment"));
        }
        // commit runs asynchronously and throws IllegalStateException if called after the activity
        // saved its state.
        transaction.commit();

        PenInfoActivity penInfoActivity = (PenInfoActivity) getActivity();
        penInfoActivity.onLsPlusInstallDone();
    }
}
