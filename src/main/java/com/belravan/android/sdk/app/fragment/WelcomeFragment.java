package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.android.sdk.app.analytics.EventName;
import com.belravan.android.sdk.app.analytics.EventProperty;
import com.belravan.smartpenutility.R;

import org.json.JSONObject;

/**
 * Fragment wrapper for the first out of box experience (OOBE) welcome page.
 * This page will guide users on how to set up their pen for the first time.
 */
public class WelcomeFragment extends Fragment {
    private static final String TAG = WelcomeFragment.class.getSimpleName();
    /**
     * Read and incremented by WelcomeContinueClickListener. It is not saved, so a recreated
     * fragment starts at 0.
     */
    int continueClickCount = 0;

    /**
     * Construct a new instance of this fragment.
     *
     * @return A newly created instance of this fragment.
     */
    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.welcome, container, false);
        // The activity may be null here. The no-pen listener receives it as is.
        Activity a = getActivity();
        if (a != null) {
            a.setTitle(R.string.title_welcome);
        }

        // If they click continue
        // - fire off an AE
        // - first time scan for pens, after that show the not connected page
        ((Button) v.findViewById(R.id.continue_button)).setOnClickListener(new WelcomeContinueClickListener(this));

        // If they click no pen
        // - fire off an AE
        // - set the welcome dismissed setting
        // - show the appIntro Fragment
        ((Button) v.findViewById(R.id.no_pen_button)).setOnClickListener(new WelcomeNoPenClickListener(this, a));
        return v;
    }


    final void showNotConnectedWelcome() {

        //fire off an AE indicating continue with no connection
        try {
            // Logging errors are swallowed so the page switch still happens.
            PenInfoActivity activity = (PenInfoActivity) getActivity();
            JSONObject args = new JSONObject();
            args.put(EventProperty.kLSCAE_OOBE_Prop_Panel.getValue(), EventProperty.kLSCAE_OOBE_Prop_Panel_OOBE1.getValue());
            activity.logAnalyticsEvent(EventName.kLSCAE_OOBE_ContinueNoConnection, args);
        } catch (Exception e) {
        }

        // Removal and add are separate transactions. commitAllowingStateLoss avoids the exception
        // after state is saved, but the change can be lost if the activity is restored.
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("welcomeFragment");
        // if we already have a welcome fragment, remove it
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
        // create a new instance of not connected dialog
        WelcomeNotConnectedFragment notConnectedFragment = WelcomeNotConnectedFragment.newInstance();

        // create the Not Connected dialog
        FragmentTransaction ft = fm.beginTransaction();
        // Tagged "WelcomeNotConnectedFragment", the tag NotConnectedNoPenClickListener looks up to
        // remove it.
        ft.add(R.id.main_frame, notConnectedFragment, "WelcomeNotConnectedFragment");
        // Show the fragment
        ft.show(notConnectedFragment);
        ft.commitAllowingStateLoss();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((PenInfoActivity) getActivity()).setWelcomeShowing(true);

        //start the animation
        ImageView penNotConnected = (ImageView) this.getView().findViewById(R.id.pen_image);
        // The pen_image drawable must be an AnimationDrawable. The animation restarts on every
        // resume.
        AnimationDrawable animationGif = (AnimationDrawable) penNotConnected.getDrawable();
        animationGif.start();

    }

    @Override
    public void onPause() {
        ((PenInfoActivity) getActivity()).setWelcomeShowing(false);
        // The flag set in onResume is cleared before the base onPause runs.
        super.onPause();
    }
}
