/*
 * Shows the introduction screen and lets its continue button advance the flow. While the fragment
 * is resumed, it tells the host activity that the intro is visible, and it clears that flag again
 * on pause.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.smartpenutility.R;

public class AppIntroFragment extends Fragment
{
    private static final String TAG = AppIntroFragment.class.getSimpleName();

    /**
     * Takes no arguments and sets none, so the fragment depends only on its layout and its host
     * activity.
     */
    public static AppIntroFragment newInstance()
    {
        AppIntroFragment fragment = new AppIntroFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.app_intro, container, false);

        Button b = (Button) view.findViewById(R.id.continue_button);
        b.setOnClickListener(new AppIntroNextClickListener(this));

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The host must be a PenInfoActivity, or the cast throws ClassCastException. The flag set
        // here is cleared again in onPause.
        PenInfoActivity penInfoActivity = (PenInfoActivity) getActivity();
        penInfoActivity.setIntroShown(true);
    }
    
    @Override
    public void onPause()
    {
        PenInfoActivity penInfoActivity = (PenInfoActivity) getActivity();
        penInfoActivity.setIntroShown(false);

        super.onPause();
    }
}
