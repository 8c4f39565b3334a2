package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.smartpenutility.R;

/**
 * Fragment wrapper for the first out of box experience (OOBE) not connected page.
 * This page will guide users on how to set up their pen for the first time.
 */
public class WelcomeNotConnectedFragment extends Fragment {
    private static final String TAG = WelcomeNotConnectedFragment.class.getSimpleName();

    /**
     * Construct a new instance of this fragment.
     *
     * @return A newly created instance of this fragment.
     */
    public static WelcomeNotConnectedFragment newInstance() {
        return new WelcomeNotConnectedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.welcome_not_connected, container, false);
        // The no-pen listener keeps this activity for its preference write, so it must be non-null
        // by the time of the click.
        Activity a = getActivity();
        if (a != null) {
            a.setTitle(R.string.title_welcome);
        }

        // If they click continue
        // - fire off an AE
        // - scan for pens
        ((Button) v.findViewById(R.id.continue_button)).setOnClickListener(new NotConnectedContinueClickListener(this));

        // If they click no pen
        // - fire off an AE
        // - set the welcome dismissed setting
        // - show the appIntro Fragment
        ((Button) v.findViewById(R.id.no_pen_button)).setOnClickListener(new NotConnectedNoPenClickListener(this, a));
        return v;
    }

    @Override
    public void onResume() {
        // The host must be a PenInfoActivity, because the cast is unchecked. The flag is set again
        // on each resume.
        super.onResume();
        ((PenInfoActivity) getActivity()).setWelcomeShowing(true);


    }

    @Override
    public void onPause() {
        ((PenInfoActivity) getActivity()).setWelcomeShowing(false);
        // Cleared before the base onPause, mirroring onResume.
        super.onPause();
    }
}
