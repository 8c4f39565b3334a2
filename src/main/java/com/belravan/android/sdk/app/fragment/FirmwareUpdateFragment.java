package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belravan.android.sdk.app.PenHomeActivity;
import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.android.sdkservice.SdkApi;
import com.belravan.smartpenutility.R;

/**
 * Implement a dialog showing information about a firmware update
 */
public class FirmwareUpdateFragment extends DialogFragment {

    /** Debug tag*/
    static final String TAG = FirmwareUpdateFragment.class.getSimpleName();

    /// Controls display/handling for required updates
    private boolean mRequired = false;
    /// Version to install
    private String mAppFwVersion;
    /// Current version
    private String mPenFwVersion;
    /// True if installing or uploading firmware
    boolean mInProgress = false;
    /// True if an installation has failed.
    boolean mFailed = false;
    /// True if installation can close
    boolean mCanClose = false;

    /// Communication object to push operations to the activity
    private FragmentInteractionListener mListener;

    /// Sdk API reference
    public SdkApi sdkApi = null;

    private TextView mOverallLabel;
    private TextView mFileLabel;
    private TextView mStatusLabel;

    /**
     * Versions and the required flag travel in the arguments bundle, so they come back when the
     * system recreates the fragment.
     */
    public static FirmwareUpdateFragment newInstance(boolean required, String currentFWVersion, String newFWVersion) {
        FirmwareUpdateFragment fragment = new FirmwareUpdateFragment();
        Bundle args = new Bundle();
        args.putString("penFWVersion", currentFWVersion);
        args.putString("appFWVersion", newFWVersion);
        args.putBoolean("required", required);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty public constructor is needed because the framework re-creates fragments by
     * reflection; build instances with newInstance.
     */
    public FirmwareUpdateFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            mPenFwVersion = getArguments().getString("penFWVersion");
            // Strip parens from firmware version for presentation
            mAppFwVersion = getArguments().getString("appFWVersion").replace("(", ".").replace(")", "");
            mRequired = getArguments().getBoolean("required");
        }

        //Keep screen on for this dialog
        if(getActivity() != null && getActivity().getWindow() != null) {
            // The flag goes on the activity window, not the dialog, and nothing in this class
            // clears it.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Remove the title
        if(getDialog() != null && getDialog().getWindow() != null) { getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); }
        // Back presses and outside touches do not close the dialog; only its buttons do.
        setCancelable(false);

        View v = inflater.inflate(R.layout.firmware_update_fragment, container, false);

        //Add onclick handlers
        Button cancelButton = (Button)v.findViewById(R.id.fwu_btn_cancel);
        // A required update gets no cancel handler here. The button stays hidden until
        // setupCancelButton shows it for an end state.
        if(!mRequired) {
            cancelButton.setOnClickListener(new CancelButtonListener(this, cancelButton));
        } else {
            //Force the update.  Remove cancel button as option
            cancelButton.setVisibility(View.INVISIBLE);
        }
        ((Button)v.findViewById(R.id.fwu_btn_cont)).setOnClickListener(new ContinueButtonListener(this));
        ((Button)v.findViewById(R.id.fwu_btn_learn_more)).setOnClickListener(new LearnMoreListener(this));

        //Populate the versions
        String instlVerText = String.format(getResources().getString(R.string.label_firmware_update_instl), mPenFwVersion);
        ((TextView)v.findViewById(R.id.fwu_lbl_installed)).setText(instlVerText);
        String availVerText = String.format(getResources().getString(R.string.label_firmware_update_avail), mAppFwVersion);
        ((TextView)v.findViewById(R.id.fwu_lbl_avail)).setText(availVerText);

        //Find other controls for later
        mOverallLabel = (TextView)v.findViewById(R.id.fwu_lbl_overall);
        mFileLabel = (TextView)v.findViewById(R.id.fwu_lbl_file);
        mStatusLabel = (TextView)v.findViewById(R.id.fwu_lbl_status);

        return v;
    }

    /// Exit the app and dismiss this fragment
    public void dismissAndExit() {
        // In firmware-update mode the activity finishes 1000 ms after the dialog is dismissed
        // below; otherwise only the dialog goes.
        if(PenHomeActivity.isFirmwareUpdate()) {
            // This is an installer activity
            PenInfoActivity activity = (PenInfoActivity) getActivity();
            if (activity != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new FinishActivityRunnable(this, activity), 1000);
            }
        }

        Activity activity = this.getActivity();
        // dismissAllowingStateLoss avoids an IllegalStateException after the activity saved its
        // state. It is skipped once the activity is finishing or destroyed.
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dismissAllowingStateLoss();
        }
    }

    @Override public void onResume() {
        super.onResume();

        //Override window sizing
        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.modal_dialog_width);
        int dialogHeight = getResources().getDimensionPixelSize(R.dimen.modal_dialog_height);
        // Applied on every resume so the fixed size from dimens holds once the dialog window
        // exists.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    /// Update this fragment's UI for the uploading state
    public void showUploading() {
        //Update file labels
        mOverallLabel.setVisibility(View.VISIBLE);
        mFileLabel.setVisibility(View.VISIBLE);

        View v = getView();
        // Cancel becomes an abort button only for optional updates; required updates keep it
        // hidden.
        if(v != null && !mRequired) {
            Button cancelButton = (Button) v.findViewById(R.id.fwu_btn_cancel);
            cancelButton.setText(R.string.btn_firmware_abort);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /// Update this fragment's UI for the start of upload
    public void showUploadStarted() {
        //Show a progress bar
        View v = getView();

        if(v != null) {
            //Hide the "Continue" button
            ((Button) v.findViewById(R.id.fwu_btn_cont)).setVisibility(View.INVISIBLE);
            ProgressBar pb = (ProgressBar)v.findViewById(R.id.fwu_pb);
            pb.setVisibility(View.VISIBLE);
        }

        //Update the status
        mStatusLabel.setVisibility(View.VISIBLE);
        mStatusLabel.setText(R.string.label_firmware_update_prep);
        // Set even when the view is gone, so CancelButtonListener treats the next click as an
        // abort.
        mInProgress = true;
    }

    /** Called when the install has finished; no UI change is made here */
    public void onInstallFinished() {
    }

    /** Update this fragment's UI for the install wait period */
    public void showInstallWait() {

        //Indicate we're waiting for installation to complete
        mStatusLabel.setText(R.string.label_firmware_install_wait);
        mOverallLabel.setVisibility(View.INVISIBLE);
        mFileLabel.setVisibility(View.INVISIBLE);
    }

    /** Update this fragment's UI for an already-loaded firmware upgrade */
    public void showAlreadyInstalled() {
        //Update status
        mStatusLabel.setVisibility(View.INVISIBLE);

        View v = getView();
        if(v != null) {
            //Indicate we're up-to-date
            TextView instlLabel = (TextView)v.findViewById(R.id.fwu_lbl_installed);
            instlLabel.setText(R.string.label_firmware_update_exist);

            //Show the new version as the installed one
            String instlLabels = String.format(getResources().getString(R.string.label_firmware_update_instl), mAppFwVersion);
            ((TextView)v.findViewById(R.id.fwu_lbl_avail)).setText(instlLabels);

            //Hide the progress bar
            ((ProgressBar)v.findViewById(R.id.fwu_pb)).setVisibility(View.INVISIBLE);

            // Posted rather than set directly, so mCanClose becomes true only after the current
            // main-thread work finishes.
            new Handler(Looper.getMainLooper()).post(new SetCanCloseRunnable(this));

            //Replace continue button with okay button
            setupCancelButton(v);
        }

        mInProgress = false;
    }

    /** Update this fragment's UI for an error during installation */
    public void showError(String errorMsg) {
        mStatusLabel.setText(errorMsg);

        View v = getView();
        if(v != null) {
            setupCancelButton(v);
        }

        mInProgress = false;
        // Failed and not-in-progress are set together, so CancelButtonListener takes its failed
        // branch.
        mFailed = true;
    }

    /// Handle a progress update from the activity
    public void updateProgress(int fileCount, int fileTotal, float progPct) {
        // The labels come from onCreateView, so this must not run before the view exists.
        mStatusLabel.setVisibility(View.VISIBLE);
        mStatusLabel.setText(R.string.label_firmware_update_wait);
        mOverallLabel.setText(String.format("%d/%d", fileCount, fileTotal));
        // progPct is a fraction, truncated to a whole percent. Example: 0.375 shows "37%";
        // fileCount 2 of fileTotal 5 shows "2/5".
        mFileLabel.setText(String.format("%d%%", (int)(progPct * 100)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement FragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped so the detached activity is not held.
        mListener = null;
    }

    /// Configure the cancel button so that it can be used by a user to "close" the dialog
    private void setupCancelButton(View v) {
        //Replace continue button with okay button
        ((Button) v.findViewById(R.id.fwu_btn_cont)).setVisibility(View.INVISIBLE);
        // Used for both success and error end states. Cancel is shown and enabled even for
        // required updates, and its listener is swapped for AbortButtonListener.
        Button cancelButton = (Button) v.findViewById(R.id.fwu_btn_cancel);
        cancelButton.setEnabled(true);
        cancelButton.setVisibility(View.VISIBLE);
        // Read when the button is set up. The firmware-update flow exits the app on click; the
        // normal flow only dismisses.
        boolean exit = PenHomeActivity.isFirmwareUpdate();
        cancelButton.setOnClickListener(new AbortButtonListener(this, exit));
    }
}
