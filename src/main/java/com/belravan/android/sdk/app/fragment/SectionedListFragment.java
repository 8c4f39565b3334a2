/*
 * Builds and maintains the pen details screen, a single list split into six headed sections: pen
 * info, status, hand orientation, notifications, paired devices and miscellaneous. onCreateView
 * fills each section's adapter once from the host activity's PenInfo and the paired pen store, and
 * populateViews fixes the order of rows. After that, updatePenInfo posts refreshes to the UI
 * thread, and refreshViews rewrites those rows in place by position. Taps on list rows go to
 * onItemClick, which matches the row's name against string resources to choose a rename, find-pen,
 * support, firmware-check or unpair action. Each dialog is shown only while the host activity is
 * alive.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belravan.android.sdk.app.HeaderItem;
import com.belravan.android.sdk.app.NameValuePair;
import com.belravan.android.sdk.app.PenHomeActivity;
import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.android.sdk.app.PenSessionManager;
import com.belravan.android.sdk.app.ToggleListener;
import com.belravan.android.sdk.app.adapter.ItemListAdapter;
import com.belravan.android.sdk.app.adapter.PenSession;
import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.android.sdk.service.SDKService;
import com.belravan.android.sdkservice.data.BatteryInfo;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.smartpenutility.R;

import java.util.List;

public class SectionedListFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Also used as the log tag by HandSettingCallback.
     */
    static final String TAG = SectionedListFragment.class.getName();
    
    ListView listView;
    
    /**
     * Set by showForgetDialog, which builds the dialog but does not call show on it.
     */
    AlertDialog forgetDialog = null;
    
    /**
     * The list's adapter, which combines the six section adapters below in the order they are
     * added in onCreateView.
     */
    PenSession sectionAdapter = null;
    ItemListAdapter penInfoAdapter = null;
    ItemListAdapter statusAdapter = null;
    private ItemListAdapter handAdapter = null;
    private ItemListAdapter soundAdapter = null;
    /**
     * Package-visible so that RemoveItemRunnable can remove an unpaired entry from it.
     */
    ItemListAdapter pairedAdapter = null;
    private ItemListAdapter miscAdapter = null;
    
    /**
     * Created with the fragment and attached to the toggle rows in populateViews.
     */
    private final ToggleListener handCallback = new HandSettingCallback(this);
    private final ToggleListener soundCallback = new SoundSettingCallback(this);
    
    /**
     * Stores the pen info in the arguments under the key "penInfo".
     */
    public static SectionedListFragment newInstance(PenInfo penInfo)
    {
        SectionedListFragment slFragment = new SectionedListFragment();
        
        Bundle args = new Bundle();
        args.putParcelable("penInfo", penInfo);
        slFragment.setArguments(args);
        
        return slFragment;
    }
    
    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The host must be a PenHomeActivity. onPause also casts it to PenInfoActivity, so the
        // host must satisfy both casts.
        PenHomeActivity activity = (PenHomeActivity) getActivity();
        
        /**
         * First, refresh the PenInfo object
         */
        PenInfo penInfo = activity.refreshPenInfo();
        
        // If the refresh returns null, the activity's current PenInfo is used instead.
        if (penInfo == null)
        {
            penInfo = activity.getPenInfo();
        }
        
        boolean isConnected = true;
        
        // "--" is the placeholder display id, and a serial number of zero or less counts as no
        // pen.
        if ((penInfo.getDisplayId().equals("--")) || (penInfo.getSerialNumber() <= 0))
        {
            isConnected = false;
        }
        
        if (penInfo.getLabel().equals("--"))
        {
            /**
             * This is actually a disconnected 'smartpen'
             */
            isConnected = false;
        }
        
        // All six adapters are built before populateViews runs, because it adds rows to them.
        View rootView = inflater.inflate(R.layout.sectioned_list_fragment, null, false);
        
        penInfoAdapter = new ItemListAdapter(getActivity());
        statusAdapter = new ItemListAdapter(getActivity());
        handAdapter = new ItemListAdapter(getActivity());
        soundAdapter = new ItemListAdapter(getActivity());
        pairedAdapter = new ItemListAdapter(getActivity());
        miscAdapter = new ItemListAdapter(getActivity());
        
        if (penInfo != null)
        {
            // The views are always populated as connected here
            populateViews(penInfo, true, rootView);
        }
        
        // The list is used only for its size. Each entry's id and data are read by index from the
        // store.
        List<?> pairedDevices = PairedPenStore.getInstance().getEntries();
        String thisDeviceId = PairedPenStore.getInstance().getDeviceId();
        
        for (int i = 0; i < pairedDevices.size(); i++)
        {
            String thisDeviceMark = "";
            
            String pairedDeviceName = PairedPenStore.getInstance().getEntryId(i);
            
            // The comparison ignores case. The matching entry gets "V" as its value, which marks
            // the phone's own device id.
            if (pairedDeviceName.equalsIgnoreCase(thisDeviceId))
            {
                thisDeviceMark = "V";
            }
            
            NameValuePair pairedDeviceValue = new NameValuePair(pairedDeviceName, thisDeviceMark, false, false, true);
            
            // Rows that carry a payload open the unpair dialog when tapped, as decided in
            // onItemClick.
            pairedDeviceValue.setPayload(PairedPenStore.getInstance().getEntryData(i));
            
            pairedAdapter.addItem(pairedDeviceValue);
        }
        
        NameValuePair supportValue = new NameValuePair(getResources().getString(R.string.label_belravan_support), "", true, false, false);
        NameValuePair findValue = new NameValuePair(getResources().getString(R.string.label_find_my_smartpen), "", true, false, false);
        
        // Added in this order, so find-my-smartpen is listed above support.
        miscAdapter.addItem(findValue);
        miscAdapter.addItem(supportValue);
        
        String hdrSpInfo = getResources().getString(R.string.label_hdr_smartpen_info);
        HeaderItem hpSpInfo = new HeaderItem(hdrSpInfo);
        
        String hdrStatus = getResources().getString(R.string.label_hdr_status);
        HeaderItem hpStatus = new HeaderItem(hdrStatus);
        
        String hdrHand = getResources().getString(R.string.label_hdr_hand_orientation);
        HeaderItem hpHand = new HeaderItem(hdrHand);
        
        String hdrSound = getResources().getString(R.string.label_hdr_notifications);
        HeaderItem hpSound = new HeaderItem(hdrSound);
        
        String hdrPairedDevices = getResources().getString(R.string.label_hdr_paired_devices);
        HeaderItem hpPairedDevices = new HeaderItem(hdrPairedDevices);
        
        String hdrMisc = getResources().getString(R.string.label_hdr_miscellaneous);
        HeaderItem hpMisc = new HeaderItem(hdrMisc);
        
        // Sections are added in display order. Changing this order moves the whole section on
        // screen.
        sectionAdapter = new PenSession(getActivity());
        sectionAdapter.addSection(hpSpInfo, penInfoAdapter);
        sectionAdapter.addSection(hpStatus, statusAdapter);
        sectionAdapter.addSection(hpHand, handAdapter);
        sectionAdapter.addSection(hpSound, soundAdapter);
        sectionAdapter.addSection(hpPairedDevices, pairedAdapter);
        sectionAdapter.addSection(hpMisc, miscAdapter);
        
        listView = (ListView) rootView.findViewById(R.id.lv_sp_info);
        listView.setAdapter(sectionAdapter);
        listView.setOnItemClickListener(this);
        
        /**
         * Listen to the event where users attempt to remove the 'pen' from this phone.
         * 
         */
        
        final Activity mainActivity = getActivity();
        
        RelativeLayout layoutForget = (RelativeLayout) rootView.findViewById(R.id.rl_forget_this_device);
        // A tap on the forget-this-device row goes to DialogShowListener, which is given this
        // fragment and the activity.
        layoutForget.setOnClickListener(new DialogShowListener(this, mainActivity));
        
        // Hides the soft keyboard until the user taps a text field, such as the one in the rename
        // dialog.
        if ((mainActivity != null) && (mainActivity.getWindow() != null))
        {
            mainActivity.getWindow().setSoftInputMode(
                // Hide the soft keyboard until the user touches to activate it. The
                // typical scenario is the Name the Smartpen dialog.
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        
        return rootView;
    }
    
    /**
     * Builds the battery row, coloring the level by band. For example, 30 is in the warning color,
     * 15 or lower is in the danger color, and 51 is dark grey. With no battery info, the row shows
     * "--" without a color.
     */
    private NameValuePair createBatteryItem(BatteryInfo info)
    {
        NameValuePair batteryNameValue;
        
        String batteryName = getResources().getString(R.string.label_battery);
        int color = getResources().getColor(R.color.ls_text_dark_grey);
        
        if (info != null)
        {
            Integer nLevel = info.getLevel();
            // An Integer of 42 becomes the text "42%".
            String bLevelVal = nLevel.toString() + "%";
            
            // The bands are 16 to 50 for warning and 15 or lower for danger, so 50 is a warning
            // and 15 is danger.
            if ((nLevel.intValue() <= 50) && (nLevel.intValue() > 15))
            {
                color = getResources().getColor(R.color.ls_text_warning);
                batteryNameValue = new NameValuePair(batteryName, bLevelVal, color);
            }
            else if (nLevel.intValue() <= 15)
            {
                color = getResources().getColor(R.color.ls_text_danger);
                batteryNameValue = new NameValuePair(batteryName, bLevelVal, color);
            }
            else
            {
                batteryNameValue = new NameValuePair(batteryName, bLevelVal, color);
            }
        }
        else
        {
            batteryNameValue = new NameValuePair(batteryName, "--");
        }
        
        return batteryNameValue;
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Releases the keep-open request on the pen session whenever the screen leaves the
        // foreground.
        PenSessionManager.getInstance().setKeepOpen(false);
        
        PenInfoActivity penInfoActivity = (PenInfoActivity) getActivity();
        if (penInfoActivity != null)
        {
            // Clears the visible flag, and only while the fragment is still attached to the
            // activity.
            penInfoActivity.setPenDetailsShown(false);
        }
    }
    
    /*
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final Activity mainActivity = getActivity();
        // Section headers and other non-NameValuePair rows are ignored.
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof NameValuePair)
        {
            NameValuePair itemClicked = (NameValuePair) obj;
            // Action rows are dispatched by comparing their name with the same string resources
            // used to build them. So a row name changed at runtime, such as a hand or sound label,
            // will not match here.
            if (itemClicked.isAction())
            {
                if (itemClicked.getName().equals(getResources().getString(R.string.label_name)))
                {
                    showRenameDialog(getActivity(), itemClicked);
                }
                else if (itemClicked.getName().equals(getResources().getString(R.string.label_find_my_smartpen)))
                {
                    PenHomeActivity homeActivity = (PenHomeActivity) getActivity();
                    if (homeActivity != null)
                    {
                        homeActivity.toggleFindPen();
                    }
                }
                else if (itemClicked.getName().equals(getResources().getString(R.string.label_belravan_support)))
                {
                    /**
                     * Open the support page in a browser
                     */
                    
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url)));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "onItemClick() - can't open the support page, failed with the following exception message: " + e.getMessage());
                    }
                }
                else if (itemClicked.getName().equals(getResources().getString(R.string.label_check_for_update)))
                {
                    /**
                     * Trigger the check for firmware update
                     */
                    if (PenSessionManager.getInstance().isUpdatesCheckTriggered())
                    {
                        // A check was already started in this session, so the user is asked to
                        // restart. The OK button goes to ExitAppDialogListener.
                        if ((mainActivity != null) && (!mainActivity.isFinishing()) && !mainActivity.isDestroyed())
                        {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                            dialogBuilder.setMessage(R.string.dialog_firmware_restart_to_check_again);
                            dialogBuilder.setCancelable(false); // prevent dialog from being dismissed by pressing hardware back key
                            dialogBuilder.setPositiveButton(android.R.string.ok, new ExitAppDialogListener(this, mainActivity));
                            
                            dialogBuilder.create();
                            dialogBuilder.show();
                        }
                    }
                    else if (!com.belravan.android.sdk.service.SDKService.isQueryInProgress())
                    {
                        // If there is no active transport, the tap does nothing and the triggered
                        // flag stays false.
                        com.belravan.android.sdk.bleconnectivity.BleTransport transport = com.belravan.android.sdk.service.SDKService.getActiveTransport();
                        if (transport != null)
                        {
                            // The flag is set before the check, so any later tap takes the
                            // restart-dialog branch.
                            PenSessionManager.getInstance().setUpdatesCheckTriggered(true);
                            checkFirmwareUpdate(transport);
                        }
                    }
                    else
                    {
                        // A query is still in progress, so the user is told the sync is not
                        // complete and no check is started.
                        if ((mainActivity != null) && (!mainActivity.isFinishing()) && !mainActivity.isDestroyed())
                        {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                            dialogBuilder.setMessage(R.string.dialog_firmware_sync_not_complete);
                            dialogBuilder.setCancelable(false); // prevent dialog from being dismissed by pressing hardware back key
                            dialogBuilder.setPositiveButton(android.R.string.ok, new DismissIfAliveListener(this, mainActivity));
                            
                            dialogBuilder.create();
                            dialogBuilder.show();
                        }
                    }
                }
            }
            else
            {
                // Non-action rows without a payload, such as serial number or battery, ignore
                // taps. Rows that carry a payload are paired-device entries.
                if (itemClicked.hasPayload())
                {
                    showUnpairDialog(getActivity(), itemClicked);
                }
            }
        }
    }
    
    /**
     * Can be called from any thread. The refresh runs on the UI thread through PenInfoRefreshTask,
     * and a null activity or null info drops the update.
     */
    public void updatePenInfo(PenInfo info, boolean isConnected)
    {
        final Activity activity = getActivity();
        if ((activity != null) && (info != null))
        {
            activity.runOnUiThread(new PenInfoRefreshTask(this, info, isConnected));
        }
    }
    
    /**
     * The initial population of views is done here, and only called once.
     * 
     * @param info
     * @param rootView
     */
    
    private void populateViews(PenInfo info, final boolean isConnected, View rootView)
    {
        // Pen Name
        int color = getResources().getColor(R.color.ls_text_dark_grey);
        // The rows in penInfoAdapter are name, serial number and edition, at positions 0, 1 and 2.
        // refreshViews reads them back by these positions, so the order must not change.
        String penNameCaption = getResources().getString(R.string.label_name);
        NameValuePair penNameValue = new NameValuePair(penNameCaption, info.getLabel(), true, false, false);
        penNameValue.setValueColor(color);
        penInfoAdapter.addItem(penNameValue);
        
        // Pen Serial Number
        String snLabelCaption = getResources().getString(R.string.label_serial_number);
        NameValuePair snValue = new NameValuePair(snLabelCaption, info.getDisplayId());
        snValue.setValueColor(color);
        penInfoAdapter.addItem(snValue);
        
        // Pen Type Name
        String penTypeCaption = getResources().getString(R.string.label_smartpen_edition);
        String penTypeName = penTypeName(info.getEdition());
        NameValuePair penTypeValue = new NameValuePair(penTypeCaption, penTypeName);
        penTypeValue.setValueColor(color);
        penInfoAdapter.addItem(penTypeValue);
        
        penInfoAdapter.refreshItems();
        penInfoAdapter.notifyDataSetChanged();
        
        // Status - battery level
        NameValuePair batteryItemName = createBatteryItem(info.getBatteryInfo());
        // The status rows are battery at position 0, firmware at position 1 and the update check
        // at position 2. refreshViews depends on the first two positions.
        statusAdapter.addItem(batteryItemName);
        
        // Status - firmware version
        String fwLabel = getResources().getString(R.string.label_firmware_version);
        String fwVersion = info.getVersionInfo().getFirmwareVersion();
        String fwBuildNumber = info.getVersionInfo().getFirmwareBuildNumber();
        String displayFwVersion = formatFirmwareVersion(fwVersion, fwBuildNumber);
        NameValuePair firmwareItem = new NameValuePair(fwLabel, displayFwVersion);
        firmwareItem.setValueColor(color);
        statusAdapter.addItem(firmwareItem);
        
        ((PenHomeActivity) getActivity()).isNotMainLaunch();
        
        String fwCheckCaption = getResources().getString(R.string.label_check_for_update);
        // The value is null, so only the caption is shown. This row is matched by name in
        // onItemClick to start a firmware check.
        NameValuePair firmwareCheckItem = new NameValuePair(fwCheckCaption, null, isConnected, false, false);
        firmwareCheckItem.setValueColor(color);
        statusAdapter.addItem(firmwareCheckItem);
        
        /*
         * Update the pen connectivity icon and the connect status text.
         */
        View vRoot = rootView;
        // onCreateView always passes its freshly inflated view. The getView fallback applies only
        // to a call made after the view exists.
        if (vRoot == null)
        {
            vRoot = getView();
        }
        
        ImageView ivPenConnect = (ImageView) vRoot.findViewById(R.id.iv_pen_icon);
        TextView tvPenConnect = (TextView) vRoot.findViewById(R.id.tv_pen_connect_status);
        Drawable d;
        
        if (isConnected)
        {
            tvPenConnect.setText(R.string.text_smartpen_connected);
            // Unlike createBatteryItem, this path reads the battery level without a null check, so
            // a connected pen must have battery info.
            Integer nLevel = info.getBatteryInfo().getLevel();
            
            if ((nLevel.intValue() <= 50) && (nLevel.intValue() > 15))
            {
                d = getResources().getDrawable(R.drawable.ic_service_app_smartpen_yellow);
            }
            else if (nLevel.intValue() <= 15)
            {
                d = getResources().getDrawable(R.drawable.ic_service_app_smartpen_red);
            }
            else
            {
                d = getResources().getDrawable(R.drawable.ic_service_app_smartpen);
            }
        }
        else
        {
            // Also hides the activity's settings action, which must be present in the activity's
            // view tree.
            tvPenConnect.setText(R.string.text_smartpen_not_connected);
            
            // hide the settings menu option when the pen is not connected
            getActivity().findViewById(R.id.action_settings).setVisibility(View.INVISIBLE);
            
            d = getResources().getDrawable(R.drawable.ic_service_app_smartpen);
        }
        
        // The icon uses the same battery bands as the battery row: yellow for 16 to 50, red for 15
        // or lower, plain otherwise.
        ivPenConnect.setImageDrawable(d);
        
        statusAdapter.refreshItems();
        statusAdapter.notifyDataSetChanged();
        
        // Hand orientation
        boolean isLeftOriented = false;
        if (info != null)
        {
            isLeftOriented = info.isLeftHanded();
        }
        // The toggle's caption names the current hand, and the row is checked when the pen is
        // right-handed. HandSettingCallback inverts it back.
        int handMode = (isLeftOriented) ? R.string.label_left : R.string.label_right;
        String handMsg = getResources().getString(handMode);
        NameValuePair handNameValue = new NameValuePair(handMsg, "", false, true, false);
        handNameValue.setChecked(!isLeftOriented);
        handNameValue.setListener(handCallback);
        handAdapter.addItem(handNameValue);
        handAdapter.refreshItems();
        handAdapter.notifyDataSetChanged();
        
        // Sound
        boolean isSoundOn = true;
        if (info != null)
        {
            isSoundOn = info.isSoundOn();
        }
        // The caption and checked state both follow the sound setting. Sound is assumed on when
        // there is no info.
        int soundMode = (isSoundOn) ? R.string.label_sound_on : R.string.label_sound_off;
        String soundMsg = getResources().getString(soundMode);
        NameValuePair soundNameValue = new NameValuePair(soundMsg, "", false, true, false);
        soundNameValue.setChecked(isSoundOn);
        soundNameValue.setListener(soundCallback);
        soundAdapter.addItem(soundNameValue);
        soundAdapter.refreshItems();
        soundAdapter.notifyDataSetChanged();
    }
    
    /**
     * Updates the list items and the connection icon with the latest pen info.
     * 
     * @param info
     * @param isConnected
     */
    void refreshViews(PenInfo info, final boolean isConnected)
    {
        // Returns without changes when the fragment has no view yet, or no longer has one.
        View rootView = getView();
        
        if (rootView != null)
        {
            /*
             * Make the changes to the 'pen connection status' icon.
             */
            
            ImageView ivPenConnect = (ImageView) rootView.findViewById(R.id.iv_pen_icon);
            TextView tvPenConnect = (TextView) rootView.findViewById(R.id.tv_pen_connect_status);
            Drawable d;
            
            if (isConnected)
            {
                tvPenConnect.setText(R.string.text_smartpen_connected);
                
                // Requires battery info whenever isConnected is true.
                Integer nLevel = info.getBatteryInfo().getLevel();
                
                if ((nLevel.intValue() <= 50) && (nLevel.intValue() > 15))
                {
                    d = getResources().getDrawable(R.drawable.ic_service_app_smartpen_yellow);
                }
                else if (nLevel.intValue() <= 15)
                {
                    d = getResources().getDrawable(R.drawable.ic_service_app_smartpen_red);
                }
                else
                {
                    d = getResources().getDrawable(R.drawable.ic_service_app_smartpen);
                }
            }
            else
            {
                tvPenConnect.setText(R.string.text_smartpen_not_connected);
                d = getResources().getDrawable(R.drawable.ic_service_app_smartpen);
            }
            
            ivPenConnect.setImageDrawable(d);
            
            /*
             * Now, assign the new pen name to the name-value component
             */
            NameValuePair penNameValue = penInfoAdapter.getItem(0);
            // Overwrites the rows in place by the positions fixed in populateViews, instead of
            // rebuilding the adapters.
            penNameValue.setValue(info.getLabel());
            
            NameValuePair serialNumValue = penInfoAdapter.getItem(1);
            serialNumValue.setValue(info.getDisplayId());
            
            NameValuePair penEditionValue = penInfoAdapter.getItem(2);
            String penType = penTypeName(info.getEdition());
            penEditionValue.setValue(penType);
            
            penInfoAdapter.refreshItems();
            penInfoAdapter.notifyDataSetChanged();
            
            Integer nLevel = info.getBatteryInfo().getLevel();
            int color;
            
            // These are the same bands as createBatteryItem. For example, 40 gives warning and 10
            // gives danger.
            if ((nLevel.intValue() <= 50) && (nLevel.intValue() > 15))
            {
                color = getResources().getColor(R.color.ls_text_warning);
            }
            else if (nLevel.intValue() <= 15)
            {
                color = getResources().getColor(R.color.ls_text_danger);
            }
            else
            {
                color = getResources().getColor(R.color.ls_text_dark_grey);
            }
            
            NameValuePair batteryNameValue = statusAdapter.getItem(0);
            // Unlike createBatteryItem, this never writes "--". A missing battery level throws
            // here.
            batteryNameValue.setValue(info.getBatteryInfo().getLevel().toString() + "%");
            batteryNameValue.setValueColor(color);
            
            NameValuePair fwNameValue = statusAdapter.getItem(1);
            String fwLabel = formatFirmwareVersion(info.getVersionInfo().getFirmwareVersion(), info.getVersionInfo().getFirmwareBuildNumber());
            fwNameValue.setValue(fwLabel);
            fwNameValue.setValueColor(getResources().getColor(R.color.ls_text_dark_grey));
            
            statusAdapter.refreshItems();
            statusAdapter.notifyDataSetChanged();
            
            // Hand and sound rows are refreshed only while the action bar title equals the pen
            // details title.
            String titleDetailsCaption = getResources().getString(R.string.title_pen_details);
            CharSequence currentTitle = getActivity().getActionBar().getTitle();
            if (titleDetailsCaption.equals(currentTitle))
            {
                boolean isLeftOriented = false;
                if (info != null)
                {
                    isLeftOriented = info.isLeftHanded();
                }
                int handMode = (isLeftOriented) ? R.string.label_left : R.string.label_right;
                String handMsg = getResources().getString(handMode);
                // Both the caption and the checked state are rewritten, so a later name match
                // against label_left or label_right in onItemClick would still work.
                NameValuePair handNameValue = handAdapter.getItem(0);
                handNameValue.setName(handMsg);
                handNameValue.setChecked(!isLeftOriented);
                
                handAdapter.refreshItems();
                handAdapter.notifyDataSetChanged();
                
                NameValuePair soundNameValue = soundAdapter.getItem(0);
                if ((soundNameValue != null) && (info != null))
                {
                    boolean isSoundOn = soundNameValue.isChecked();
                    
                    // The row is rewritten only when the pen's sound setting differs from the
                    // toggle's checked state.
                    if (info.isSoundOn() != isSoundOn)
                    {
                        isSoundOn = info.isSoundOn();
                        int soundMode = (isSoundOn) ? R.string.label_sound_on : R.string.label_sound_off;
                        soundNameValue.setName(getResources().getString(soundMode));
                        soundNameValue.setChecked(isSoundOn);
                        
                        soundAdapter.refreshItems();
                        soundAdapter.notifyDataSetChanged();
                    }
                }
            }
            
            // Notifies the combined section adapter as well, since each section adapter was
            // notified on its own.
            sectionAdapter.notifyDataSetChanged();
            
            rootView.invalidate();
        }
    }
    
    /**
     * Reads the last six characters of fwVersion as two-digit major, minor and patch, and parseInt
     * drops leading zeros. For example, "100207" gives "10.2.7", and "v020105" gives "2.1.5". A
     * null or shorter string is returned unchanged, and non-digits in those six characters throw
     * NumberFormatException.
     */
    private String formatFirmwareVersion(String fwVersion, String fwBuild)
    {
        String formattedFwString = fwVersion;
        
        if ((fwVersion != null) && (fwVersion.length() >= 6))
        {
            Integer nMajor = Integer.parseInt(fwVersion.substring(fwVersion.length() - 6, fwVersion.length() - 4));
            Integer nMinor = Integer.parseInt(fwVersion.substring(fwVersion.length() - 4, fwVersion.length() - 2));
            Integer nPatch = Integer.parseInt(fwVersion.substring(fwVersion.length() - 2, fwVersion.length()));
            
            // A null or empty build number leaves out the fourth part.
            if ((fwBuild != null) && (fwBuild.length() > 0))
            {
                formattedFwString = nMajor + "." + nMinor + "." + nPatch + "." + fwBuild;
            }
            else
            {
                formattedFwString = nMajor + "." + nMinor + "." + nPatch;
            }
        }
        
        return formattedFwString;
    }
    
    void showForgetDialog(Context context)
    {
        PenHomeActivity activity = (PenHomeActivity) getActivity();
        
        // Builds the forget dialog and stores it in forgetDialog without showing it. OK, cancel
        // and back-press cancellation each get their own listener with the activity.
        forgetDialog = new AlertDialog.Builder(context).setMessage(R.string.prompt_forget_smartpen).setPositiveButton(android.R.string.ok, new ResetAndDismissListener(this, activity))
        .setNegativeButton(android.R.string.cancel, new DismissOnClickListener(this, activity)).setOnCancelListener(new DismissOnCancelListener(this, activity)).setTitle(R.string.label_forget_my_smartpen)
                .create();
    }
    
    private void checkFirmwareUpdate(BleTransport transport)
    {
        // Shows the firmware update dialog only when restartChecks returns false.
        boolean updateNeeded = transport.restartChecks();
        
        if (updateNeeded == false)
        {
            showFirmwareUpdateDialog(getActivity());
        }
    }
    
    private void showRenameDialog(Context context, final NameValuePair itemClicked)
    {
        final String oldName = itemClicked.getValue();
        final PenHomeActivity activity = (PenHomeActivity) getActivity();
        
        // No dialog is created while the activity is missing, finishing or destroyed, so the
        // visible flag also stays unset.
        if ((activity != null) && (!activity.isFinishing()) && !activity.isDestroyed())
        {
            final Dialog d = new Dialog(context);
            d.setContentView(R.layout.dialog_enter_name);
            d.setTitle(R.string.prompt_name_pen);
            final EditText body = (EditText) d.findViewById(R.id.body);
            body.setSingleLine();
            // Pre-fills the current name and selects it all, so typing replaces it.
            body.setText(oldName);
            body.selectAll();
            final Button ok = (Button) d.findViewById(R.id.ok);
            // The editor action listener gets the OK button and the old name.
            body.setOnEditorActionListener(new SearchEditorActionListener(this, ok, oldName));
            
            // The OK listener gets the text field, the dialog and the clicked row so that it can
            // apply the new name.
            ok.setOnClickListener(new RenamePenClickListener(this, body, activity, oldName, itemClicked, context, d));
            
            Button cancel = (Button) d.findViewById(R.id.cancel);
            cancel.setOnClickListener(new DialogDismissListener(this, activity, d));
            // The dialog cannot be cancelled, so it closes only through the OK or cancel
            // listeners.
            d.setCancelable(false); // users must explicitly press the OK or CANCEL button to dismiss a dialog
            d.show();
            
            // Mark the rename dialog as visible.
            activity.setPenNameDlgVisible(true);
        }
        
    }
    
    /**
     * Display the dialog for the user to confirm 'unpairing' action.
     * 
     * @param context
     * @param itemClicked
     */
    private void showUnpairDialog(Context context, final NameValuePair itemClicked)
    {
        // Dialog to prompt users to confirm the action of unpairing the Smartpen
        final String deviceName = itemClicked.getName();
        
        // Both the tapped device's name and the connected pen's name are put into the confirmation
        // message.
        String connectedPenName = PenSessionManager.getInstance().getPenName();
        
        Activity activity = getActivity();
        if ((activity != null) && (!activity.isFinishing()) && !activity.isDestroyed())
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.title_confirm_unpairing);
            String unpairingMsg = getResources().getString(R.string.prompt_confirm_unpairing, deviceName, connectedPenName);
            
            dialogBuilder.setMessage(unpairingMsg);
            // ConfirmClickListener keeps this fragment and the row's name. RemoveItemRunnable
            // later uses those to remove the row from pairedAdapter.
            dialogBuilder.setPositiveButton(R.string.label_continue, new ConfirmClickListener(this, activity, context, itemClicked, deviceName));
            dialogBuilder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this, deviceName, activity));
            
            // Prevent this dialog from being dismissed by pressing hardware back or 'touch outside the dialog content area' key
            dialogBuilder.setCancelable(false);
            
            dialogBuilder.create();
            dialogBuilder.show();
        }
    }
    
    /**
     * Perform a (programmatic) click event on the list item at position 1.
     */
    public void performFirstItemClick()
    {
        if (listView != null)
        {
            // Clicks the row at position 1 of the combined list, using that position's own id, and
            // does nothing before onCreateView has set listView.
            listView.performItemClick(listView, 1, listView.getItemIdAtPosition(1));
        }
    }
    
    /**
     * Maps an edition code to a caption. Negative codes return null, codes 0, 1, 4 and 5 have
     * their own strings, and 2, 3 and any code above 5 all give the OEM string. A null code throws
     * when it is unboxed.
     */
    private String penTypeName(Integer penTypeCode)
    {
        String penType = null;
        
        if (penTypeCode.intValue() < 0)
        {
            penType = null;
        }
        else if (penTypeCode.intValue() == 0)
        {
            penType = getResources().getString(R.string.text_type_standard);
        }
        else if (penTypeCode.intValue() == 1)
        {
            penType = getResources().getString(R.string.text_type_professional);
        }
        else if (penTypeCode.intValue() == 2)
        {
            penType = getResources().getString(R.string.text_type_oem);
        }
        else if (penTypeCode.intValue() == 3)
        {
            penType = getResources().getString(R.string.text_type_oem);
        }
        else if (penTypeCode.intValue() == 4)
        {
            penType = getResources().getString(R.string.text_type_black);
        }
        else if (penTypeCode.intValue() == 5)
        {
            penType = getResources().getString(R.string.text_type_moleskine);
        }
        else
        {
            penType = getResources().getString(R.string.text_type_oem);
        }
        
        return penType;
    }
    
    private void showFirmwareUpdateDialog(Context context)
    {
        Activity activity = getActivity();
        // Skipped while the activity is missing, finishing or destroyed. The OK button goes to
        // DismissIfAttachedListener.
        if ((activity != null) && (!activity.isFinishing()) && !activity.isDestroyed())
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.title_firmware_update);
            
            dialogBuilder.setMessage(R.string.label_firmware_update_exist);
            dialogBuilder.setPositiveButton(android.R.string.ok, new DismissIfAttachedListener(this));
            
            // Prevent this dialog from being dismissed by pressing hardware back or 'touch outside the dialog content area' key
            dialogBuilder.setCancelable(false);
            
            dialogBuilder.create();
            dialogBuilder.show();
        }
    }
}
