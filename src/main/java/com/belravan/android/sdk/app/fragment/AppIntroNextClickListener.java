package com.belravan.android.sdk.app.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

import com.belravan.smartpenutility.R;

/**
 * Listener for when a user presses next on one of the appintro pages.
 */
class AppIntroNextClickListener implements View.OnClickListener {
    final AppIntroFragment fragment;

    AppIntroNextClickListener(final AppIntroFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        // The intro is removed and the install dialog added in two transactions, with the removal
        // committed first. commit() throws IllegalStateException if the activity state is already
        // saved.
        FragmentManager fm = fragment.getFragmentManager();
        // remove the appIntro dialog
        FragmentTransaction ft = fm.beginTransaction();

        if (fm.findFragmentByTag("AppIntroFragment") != null)
            ft.remove(fm.findFragmentByTag("AppIntroFragment"));
        ft.commit();

        FragmentTransaction addTransaction = fm.beginTransaction();
        LsPlusInstallFragment lsPlusFragment = LsPlusInstallFragment.newInstance();   // Create a new instance of the install dialog
        // Added into R.id.main_frame under the tag "LSPlusInstallFragment".
        addTransaction.add(R.id.main_frame, lsPlusFragment, "LSPlusInstallFragment"); // Add the fragment
        addTransaction.show(lsPlusFragment);     // Show the fragment
        addTransaction.commit();                   // Commit the transaction
    }
}
