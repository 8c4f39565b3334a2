/*
 * Shows the pen registration form inside PenHomeActivity, filled from the activity's
 * UserActivationInfo and headed by the pen's label, connection state and battery icon.
 * onCreateView builds the form only while the activity's mainContentActive flag is set. The
 * spinner, the opt-in box and the rename dialog report back through package-level listener classes
 * that read or write registrationInfo and countryCodes. Submit validates the email, copies the
 * fields into registrationInfo, hands a URL-encoded query token to the activity and pops the back
 * stack. Skip records the skip time in preferences and also pops the back stack.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belravan.android.sdk.app.NameValuePair;
import com.belravan.android.sdk.app.PenHomeActivity;
import com.belravan.android.sdk.app.PenSessionManager;
import com.belravan.android.sdk.app.UserActivationInfo;
import com.belravan.android.sdk.session.PenSession;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.smartpenutility.R;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationFragment extends Fragment implements View.OnClickListener {
	
	private String TAG = RegistrationFragment.class.getName();
    private EditText firstNameField;
    private EditText lastNameField;
    private Spinner countrySpinner;
    private EditText emailField;
    private CheckBox optInBox;
    
    /**
     * Label shown when the pen has none. Being static, it is shared by every instance and holds
     * the value from the latest newInstance call.
     */
    private static String defaultPenName;
    
    /**
     * Package-visible so the country and opt-in listeners can write the user's choices into it. It
     * holds the object returned by the activity's getRegistrationInfo.
     */
    UserActivationInfo registrationInfo = null;
    private PenSession pendingSession = null;
    /**
     * Counts the invalid-email warnings shown. Once it reaches 3, further invalid submits fail
     * without a warning, and nothing in this class resets it.
     */
    private int invalidEmailAttempts = 0;
    private View rootView;
    /**
     * Country keys that match, by index, the entries of country_arrays shown in the spinner.
     */
    String[] countryCodes;
	/**
	 * Instantiate the fragment.
	 *
	 * @param penName
	 *            Default pen name.
	 */
	public static RegistrationFragment newInstance(String penName) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        // The argument bundle stays empty, and the name travels only through the static field.
        defaultPenName = penName;
        fragment.setArguments(args);
        return fragment;
		
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	final PenHomeActivity penHomeActivity = (PenHomeActivity) getActivity();
    	View registrationFragment = null;
    	// While the main content is inactive no view is built, and null is returned, so the
    	// fragment shows nothing.
    	if (penHomeActivity.mainContentActive) {
    		final PenInfo info = penHomeActivity.refreshPenInfo();
	
    		PenInfo working = null;
    		boolean missingInfo = false;
    		// A null refresh result falls back to the activity's stored PenInfo.
    		if (info == null) {
	            working = ((PenHomeActivity) this.getActivity()).getPenInfo();
	        } else {
	            working = info;
	        }
	
	        if (!working.getDisplayId().equals("--")
	                && working.getSerialNumber() > 0) {
	        }
	        // A label of "--" or an empty label counts as missing, and the static default name is
	        // shown instead.
	        if (working.getLabel().equals("--")
	                || working.getLabel().equals("")) {
	            missingInfo = true;
	        }
	
    		 // Inflated with no parent and attachToRoot false. It is kept in rootView because
    		 // getView still returns null while onCreateView runs.
    		 rootView = inflater.inflate(R.layout.reg_activation_fragment,
                    null,
                    false);
	
            // Loaded before the spinner gets its listener, because that listener reads this array
            // by position.
            countryCodes = getResources().getStringArray(R.array.country_key_arrays);
	
    		TextView penName = (TextView) rootView.findViewById(R.id.tv_your_pen_name);
	
	        if (missingInfo == false) {
	            penName.setText(working.getLabel());
	        } else {
	            penName.setText(defaultPenName);
	        }
    		penName.setOnClickListener(this);   

   		 	firstNameField = (EditText) rootView.findViewById(R.id.tv_fname);
            lastNameField = (EditText) rootView.findViewById(R.id.tv_lname);
            emailField = (EditText) rootView.findViewById(R.id.tv_email);        
            countrySpinner = new Spinner(getActivity());
            countrySpinner = (Spinner) rootView.findViewById(R.id.sp_country);
           
            optInBox = (CheckBox) rootView.findViewById(R.id.cb_tips_tricks);
            // If the activity has no registration info, the fields stay empty, and neither the
            // spinner nor the opt-in box gets an adapter or a listener.
            registrationInfo =  penHomeActivity.getRegistrationInfo();
            if (registrationInfo != null) {
                firstNameField.setText(registrationInfo.getFirstName());
                firstNameField.setOnClickListener(this);
                lastNameField.setText(registrationInfo.getLastName());
                emailField.setText(registrationInfo.getEmailAddress());
               
                String countryValue =registrationInfo.getCountryName();
                
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                        getActivity(), R.array.country_arrays,
                        android.R.layout.simple_spinner_item);
               
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                countrySpinner.setAdapter(adapter); 
               
                if (!countryValue.equals(null)) {
	                  // The stored country is matched against the spinner's display text, not
	                  // against countryCodes.
	                  int spinnerPosition = adapter.getPosition(countryValue);	                
	                  countrySpinner.setSelection(spinnerPosition);
                }
                
                // From here on, each selection writes both the country name and its key into
                // registrationInfo.
                countrySpinner.setOnItemSelectedListener(
                        new CountrySelectionListener(this));
                // An opt-in value other than "true", including none, unchecks the box and is
                // normalised to "false" in registrationInfo.
                if (registrationInfo != null && registrationInfo.getOptIn() != null) {
	                if (registrationInfo.getOptIn().equals("true")) {
	                    optInBox.setChecked(true);
	                }
	                else {
	                    optInBox.setChecked(false);
	                    registrationInfo.setOptIn("false");
	                }
                }
                else {
                    optInBox.setChecked(false);
                    registrationInfo.setOptIn("false");
                }
                // Attached after the initial setChecked calls, so those calls do not fire it.
                optInBox.setOnCheckedChangeListener(new OptInChangeListener(this));

            }
          
            Button skipBtn = (Button) rootView.findViewById(R.id.reg_skip_btn);
	        skipBtn.setOnClickListener(this);
	
	        Button submitBtn = (Button) rootView
	                .findViewById(R.id.reg_activation_btn);
	        submitBtn.setOnClickListener(this);
	
    		if(working!=null){
    			updatePenStatus(working, true,rootView);
    		}    		  		  		
   		if(registrationInfo!=null){
   			// Fills the same fields again from the same info. Its opt-in read relies on the
   			// non-null value set just above.
   			fillForm(registrationInfo, rootView);
   		}
    		registrationFragment = rootView;
    	}

		return registrationFragment;
    }

	/**
	 * Sets the names, email, country selection and opt-in box from info. A null email leaves the
	 * field as it was. A fresh adapter replaces the spinner's adapter before the stored country is
	 * selected.
	 */
	private void fillForm(UserActivationInfo info,View rootView) {
    	
    	firstNameField.setText(info.getFirstName());
    	lastNameField.setText(info.getLastName());
		if(info.getEmailAddress()!=null)
			emailField.setText(info.getEmailAddress());		
	    	        
         
        String countryValue =registrationInfo.getCountryName();
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.country_arrays,
                android.R.layout.simple_spinner_item);
       
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter); 
       
        if (!countryValue.equals(null)) {
          int spinnerPosition = adapter.getPosition(countryValue);	                
          countrySpinner.setSelection(spinnerPosition);
        }
        
		// getOptIn is not null here, because onCreateView stores "false" whenever the value was
		// missing before calling this method.
		if (info.getOptIn().equals("true")) {
			optInBox.setChecked(true);
		} else {
			optInBox.setChecked(false);
		}
		
	}
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Each time the fragment stops, the session manager's keep-open flag is cleared.
        PenSessionManager.getInstance().setKeepOpen(false);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. The first-name field also registers this listener, but no
        // case matches its id, so its clicks are ignored.
        switch (v.getId()) {
            case R.id.tv_your_pen_name: {
                onPenNameClicked(v);
                break;
            }
            case R.id.reg_skip_btn: {
                skipRegistration();
                break;
            }
            case R.id.reg_activation_btn: {
                // Submission happens only when the email passes validation.
                if(validateEmailField()) {
                    submitRegistration();
                }
                break;
            }
        }
    }

    /**
     * Shows the pen's connection status and battery icon.
     */
    private void updatePenStatus(PenInfo penInfo, boolean isConnected, View rootView) {
    	final PenHomeActivity penHomeActivity = (PenHomeActivity) getActivity();
    	int infoValueColor = getResources().getColor(R.color.ls_text_dark_grey);
        String infoTitle = getResources().getString(R.string.label_name);

        NameValuePair nameValuePair = new NameValuePair(infoTitle,
                penInfo.getLabel(),
                true,
                false,
                false);
        nameValuePair.setValueColor(infoValueColor);
        Drawable penIcon;

        View formView = null;
        // During onCreateView callers pass rootView. A null argument means the view is already
        // attached and is fetched through getView.
        if (rootView == null) {
        	formView = getView();
        } else {
        	formView = rootView;
        }
        	
        TextView statusTextView = (TextView) formView.findViewById(R.id.tv_pen_connect_status);
        ImageView penIconView = (ImageView) formView.findViewById(R.id.iv_pen_icon);
        if (isConnected) {
            statusTextView.setText(R.string.text_smartpen_connected);
            Integer batteryLevel = penInfo.getBatteryInfo().getLevel();

            // The battery level picks the icon: 51 or more shows the normal icon, 16 to 50 yellow,
            // and 15 or below red. A level of 30 gives yellow.
            if (batteryLevel <= 50
                    && batteryLevel > 15 ) {
                penIcon =
                        getResources().getDrawable(R.drawable.ic_service_app_smartpen_yellow);
            } else if (batteryLevel <= 15 ) {
                 penIcon =
                         getResources().getDrawable(R.drawable.ic_service_app_smartpen_red);

            } else {
                penIcon = getResources().getDrawable(R.drawable.ic_service_app_smartpen);
            }
        } else {
            statusTextView.setText(R.string.text_smartpen_not_connected);
            // When the pen is not connected, the activity's settings action is also hidden.
            getActivity().findViewById(R.id.action_settings).setVisibility(View.INVISIBLE);
            penIcon = getResources().getDrawable(R.drawable.ic_service_app_smartpen);
        }
        penIconView.setImageDrawable(penIcon);
    }

    /**
     * v must be a TextView, because its text becomes the dialog's starting name and later receives
     * the new name.
     */
    public void onPenNameClicked(View v) {

        showRenameDialog(getActivity(), (TextView) v);
    }
    
    /**
     * Returns true only for a non-null field whose text passes isValidEmail. Invalid text shows a
     * warning on the first three attempts (counts 0, 1 and 2) and nothing after that, while still
     * returning false.
     */
    public boolean validateEmailField() {

        boolean ok = false;
        if (emailField == null) {
            Toast.makeText(getActivity(), "email is null", Toast.LENGTH_LONG).show();
        } else if (isValidEmail(emailField.getText().toString())) {
            ok = true;
        } else if (invalidEmailAttempts < 3) {

            String validationFailedWarning = this.getResources()
                .getString(R.string.toast_email_is_invalid);
            Toast.makeText(getActivity(), validationFailedWarning, Toast.LENGTH_SHORT)
                .show();
            invalidEmailAttempts++;
        }
        return ok;
    }
	
	/**
	 * Copies the form into registrationInfo, asking the activity for it again if it is still null.
	 * Then it builds the token and hands it to the activity.
	 */
	public void submitRegistration() {

		final PenHomeActivity penHomeActivity = (PenHomeActivity) getActivity();
		
		if(registrationInfo == null) {
			registrationInfo = penHomeActivity.getRegistrationInfo();
		}
		if (registrationInfo != null) { // Still check if null
            registrationInfo.setFirstName(firstNameField.getText().toString());
            registrationInfo.setLastName(lastNameField.getText().toString());
            registrationInfo.setEmailAddress(emailField.getText().toString());
            
            registrationInfo.setCountryName(countrySpinner.getSelectedItem().toString());
            if (optInBox.isChecked()) {
                registrationInfo.setOptIn("true");
            } else {
                registrationInfo.setOptIn("false");
            }
		}
		
		final PenInfo penInfo = penHomeActivity.refreshPenInfo();

		// The activation state is set before the token is built, so it stays set even when
		// building fails and the method returns early.
		penHomeActivity.setPenActivationState(2);
		// Builds a query string starting appId=...&penSerial=<serial>&edition=4&firstName=....
		// Names, email and country key are URL-encoded in UTF-8, so a value "a b&c" becomes
		// "a+b%26c". Locale and optIn are appended as they are.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("appId=");
			sb.append("com.belravan.companion");
			sb.append("&penSerial="+ penInfo.getSerialNumber());
			sb.append("&edition=4");
			sb.append("&firstName=" + URLEncoder.encode(firstNameField.getText().toString(), "UTF-8"));
			sb.append("&lastName=" + URLEncoder.encode(lastNameField.getText().toString(), "UTF-8"));
			sb.append("&email=" + URLEncoder.encode(emailField.getText().toString(), "UTF-8"));

			// Locale comes from registrationInfo when it exists, otherwise from the device's
			// default language.
			if (registrationInfo != null)
				sb.append("&locale=" + registrationInfo.getLocale());
			else
				sb.append("&locale=" + Locale.getDefault().getLanguage());
            //Get the country key selected by user.
            String countryKey = (countryCodes[countrySpinner.getSelectedItemPosition()]);
            // The key is taken from countryCodes at the spinner's current position, not from
            // registrationInfo.
            sb.append("&country="+URLEncoder.encode(countryKey,"UTF-8"));

            sb.append("&optIn="+(optInBox.isChecked()?"true":"false"));

		} catch (Exception e) {
			// Any failure while building leaves the activity without a token and skips the
			// keyboard, back-stack and finish steps.
			e.printStackTrace();
			return;
		}
		String token = sb.toString();

        // The same token is stored on the activity and then submitted.
        penHomeActivity.setPenToken(token);

		penHomeActivity.submitRegistration(token);

        InputMethodManager inputMethod = (InputMethodManager)penHomeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when no view has focus. The exception that follows is
            // caught, so the form still closes.
            inputMethod.hideSoftInputFromWindow(penHomeActivity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Leaves the form by popping the back stack. finishOnSkip also finishes the activity after
		// a submit, not only after a skip.
		penHomeActivity.getFragmentManager().popBackStack();


        Log.d(TAG, "from_service ========>>>>>>"+penHomeActivity.finishOnSkip+"or "+((PenHomeActivity) this.getActivity()).finishOnSkip);
        if(penHomeActivity.finishOnSkip){
            penHomeActivity.finish();
        }
	}

    /*
     * Skip Registration
     */
    public void skipRegistration() {
     
        // Stores the skip moment, in milliseconds, under "last-skip-reg-time" in the default
        // shared preferences. apply writes it in the background.
        final SharedPreferences.Editor skipRegEditor = PreferenceManager
                .getDefaultSharedPreferences(this.getActivity().getBaseContext()).edit();
        skipRegEditor.putLong("last-skip-reg-time", Calendar.getInstance().getTimeInMillis());
            skipRegEditor.apply();

        final PenHomeActivity penHomeActivity = (PenHomeActivity) getActivity();
        InputMethodManager inputMethod = (InputMethodManager)penHomeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            inputMethod.hideSoftInputFromWindow(penHomeActivity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        penHomeActivity.getFragmentManager().popBackStack();
        // Clearing this flag makes any later RegistrationFragment.onCreateView return null until
        // the flag is set again.
        penHomeActivity.mainContentActive = false;
        if(penHomeActivity.finishOnSkip)
            penHomeActivity.finish();

        // The action bar is reset and the pen menu shown even when finish was just requested,
        // because finish does not end this method.
        if(penHomeActivity.getActionBar()!=null){
            penHomeActivity.getActionBar().setTitle(R.string.title_belravan_link);
            penHomeActivity.getActionBar().setIcon(null);
            penHomeActivity.getActionBar().setHomeButtonEnabled(false);
            penHomeActivity.getActionBar().setDisplayHomeAsUpEnabled(false);
            penHomeActivity.showMenuItemsForPen();
        }
    }

    public boolean isValidEmail(String email) {

        // Compiled on every call. The whole string must match: a local part of letters, digits and
        // ._%+-, then an @, then one or more labels of letters, digits or hyphens each ending in a
        // dot, then at least two letters. A domain without a dot therefore fails, as does a final
        // part of one letter.
        Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}",
                Pattern.CASE_INSENSITIVE);

        Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
        return matcher.matches();
    }

    /*
 * Shows a dialog allowing the user to rename the pen.
 */
    private void showRenameDialog(final Context context, final TextView nameView) {

        // The editor listener restores this name when the field is left empty, and the OK listener
        // compares the new name against it.
        final String originalName = nameView.getText().toString();


        final PenHomeActivity penHomeActivity = (PenHomeActivity) getActivity();
        // The dialog is built only while the activity is alive. Otherwise the tap does nothing.
        if (penHomeActivity != null &&
            !penHomeActivity.isFinishing() && !penHomeActivity.isDestroyed()) {

            final Dialog headsUpDlg = new Dialog(context);
            headsUpDlg.setContentView(R.layout.dialog_enter_name);
            headsUpDlg.setTitle(R.string.prompt_name_pen);

            final EditText nameEdit = (EditText) headsUpDlg.findViewById(R.id.body);
            nameEdit.setSingleLine();
            nameEdit.setText(originalName);
            nameEdit.selectAll();
            nameEdit.setOnEditorActionListener(new NameEditorActionListener(this,
                    originalName));

            final Button ok = (Button) headsUpDlg.findViewById(R.id.ok);
            ok.setOnClickListener(
                    new RenameOkListener(this, penHomeActivity, nameEdit, originalName,
                            nameView, context, headsUpDlg));

            final Button cancel = (Button) headsUpDlg.findViewById(R.id.cancel);
            cancel.setOnClickListener(new RenameCancelListener(this, penHomeActivity,
                    headsUpDlg));

            // Not cancelable, so only OK or Cancel close it, and each of them clears the
            // dialog-visible flag set just below.
            headsUpDlg.setCancelable(false);
            headsUpDlg.show();
            penHomeActivity.setPenNameDlgVisible(true);
        }
    }
}
