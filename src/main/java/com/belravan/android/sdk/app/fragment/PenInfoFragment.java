/*
 * Shows an expandable list with two groups, connected pens and paired pens, held in an adapter
 * that the host activity updates through setSelectedPen, setPairedPens and refreshList. The first
 * onCreateView fills both groups with placeholder text. Later calls rebuild the paired group from
 * PairedPenStore, keeping only pens stored under this app's package. onPause and onResume tell the
 * host whether pen info is showing. A button below the list is labelled and wired according to
 * whether a companion package is installed and compatible. The host is cast to PenInfoActivity in
 * onPause and onResume and to PenHomeActivity elsewhere, so it must be both types.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.belravan.android.sdk.app.PenHomeActivity;
import com.belravan.android.sdk.app.PenInfoActivity;
import com.belravan.android.sdk.app.adapter.PenListAdapter;
import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.android.sdk.service.util.PackageHelper;
import com.belravan.smartpenutility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PenInfoFragment extends Fragment implements ExpandableListView.OnChildClickListener
{
    static final String TAG = PenInfoFragment.class.getSimpleName();

    private PenListAdapter adapter;
    private ExpandableListView listView;
    /**
     * The header strings are both the group titles and the keys into the adapter's child map, so
     * onCreate must load them before onCreateView uses them.
     */
    private String connectedHeaderText = null;
    private String pairedHeaderText = null;

    public PenInfoFragment()
    {
        // Required empty public constructor
        if (getArguments() != null) {
        }
    }

    /**
     * Create the fragment through this factory rather than the bare constructor so that the
     * adapter survives rotation and onCreateView takes its refresh branch on later calls.
     */
    public static PenInfoFragment newInstance() {
        PenInfoFragment frag = new PenInfoFragment();
        // Fragment fields are retained over device rotations
        frag.setRetainInstance(true);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        connectedHeaderText = getResources().getString(R.string.hdr_connected_smartpen);
        pairedHeaderText = getResources().getString(R.string.hdr_paired_smartpen);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (adapter == null) {
            // This fragment has been created for the first time
            Activity activity = getActivity();
            // If there is no activity or the fragment is not added, no adapter is built on this
            // pass.
            if (activity != null && isAdded()) {
                adapter = new PenListAdapter(activity);

                // The paired header is added first and the connected header is then inserted at
                // index 0, so the groups end up ordered as Connected at 0 and Paired at 1.
                adapter.getHeaders().add(pairedHeaderText);

                List<String> connected = new ArrayList<String>();
                connected.add(getResources().getString(R.string.text_nothing_connected));
                adapter.getHeaders().add(0, connectedHeaderText);
                adapter.getChildMap().put(connectedHeaderText, connected);

                List<String> paired = new ArrayList<String>();
                paired.add(getResources().getString(R.string.text_nothing_paired));
                adapter.getChildMap().put(pairedHeaderText, paired);
            }
        } else {
            /* This is a repeat create. Refresh the lists */

            /* Get the Connected array list */
            List<String> connected = adapter.getChildMap().get(connectedHeaderText);
            adapter.getChildMap().put(connectedHeaderText, connected);

            /* Get the Paired array list */
            List<String> paired = adapter.getChildMap().get(pairedHeaderText);
            Activity activity = getActivity();
            if (activity != null && isAdded()) {
                // A null set and a set with no pens for this package both end with the single
                // "nothing paired" placeholder, so the paired group is never empty.
                Set<String> serialNumbers = PairedPenStore.getInstance().getDevices(activity);
                if (serialNumbers == null) {
                    paired.clear();
                    paired.add(getResources().getString(R.string.text_nothing_paired));
                }
                // Only list pens paired with this package
                else {
                    // The package match ignores case. For example, serials A and B stored under
                    // this package and C stored under another give the names of A and B, in the
                    // set's iteration order.
                    List<String> names = filterPensByPackage(serialNumbers, "com.belravan.smartpenutility");
                    paired.clear();
                    if (names.size() > 0) {
                        for (String name : names) {
                            paired.add(name);
                        }
                    } else {
                        paired.add(getResources().getString(R.string.text_nothing_paired));
                    }
                }
                adapter.getChildMap().put(pairedHeaderText, paired);
            }
        }

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.pen_info_fragment, null, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.exp_list_view);
        listView.setGroupIndicator(null);

        if (listView != null) {
            listView.setAdapter(adapter);
            // expand all groups
            int gCount = adapter.getGroupCount();
            for (int i = 0; i < gCount; i++) {
                listView.expandGroup(i);
            }
            listView.setOnChildClickListener(this);
        }
        
        // Group clicks are handed to a separate listener object that holds a reference to this
        // fragment.
        listView.setOnGroupClickListener(new PenInfoGroupClickListener(this));
        
        // The button is set up each time the view is created and again on each resume.
        setupLSPlusButton(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks pen info as hidden on the host; onResume sets it back to shown.
        PenInfoActivity parent = (PenInfoActivity) getActivity();
        if (parent != null)
            parent.setPenInfoShown(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        PenInfoActivity parent = (PenInfoActivity) getActivity();
        if (parent != null) {
            parent.setPenInfoShown(true);
            /* Force the ListView to update */
            listView.invalidateViews();
            // Re-evaluating the button on each resume lets an install or update of the companion
            // package made while the fragment was paused show up. The button is found through the
            // window's content view.
            setupLSPlusButton(parent.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id)
    {
        // Children are plain strings, so placeholder rows are recognised by comparing against the
        // same resource text.
        String penName = (String) adapter.getChild(groupPosition, childPosition);

        if (penName.equals(getResources().getString(R.string.text_nothing_connected))) {
            Toast.makeText(getActivity(), R.string.text_nothing_connected, Toast.LENGTH_LONG).show();
        }
        else if (adapter.isPenItem(penName)) {
            PenHomeActivity parentActivity = (PenHomeActivity) getActivity();
            if (parentActivity != null) {
                parentActivity.selectMenuItem(R.id.action_settings);
                parentActivity.getActionBar().setTitle(penName);
                parentActivity.getActionBar().setIcon(R.drawable.ic_arrow_left);
                parentActivity.getActionBar().setHomeButtonEnabled(true);
                parentActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        // Returning false reports the click as not consumed, so the list's default child-click
        // handling still applies.
        return false;
    }

    /**
     * The connected group is updated only when both the header text and the pen name are non-null.
     */
    public void setSelectedPen(String penName) {
        if (connectedHeaderText != null && penName != null)
            adapter.setConnectedPen(connectedHeaderText, penName);

        PenHomeActivity activity = (PenHomeActivity) getActivity();

        if (activity != null) {
            FragmentManager fm = activity.getFragmentManager();
            Fragment fg = fm.findFragmentById(R.id.main_frame);
            // The menu is chosen in this order: with a SectionedListFragment in the main frame all
            // items are hidden; otherwise a connected pen shows the pen items; otherwise the items
            // are shown without settings.
            if (fg != null && fg instanceof SectionedListFragment) {
                activity.hideMenuItems();
            }
            else if (activity.isPenConnected())
                activity.showMenuItemsForPen();
            else
                activity.showMenuItemsNoSettings();
        }
    }

    /**
     * Applies the same menu choice as setSelectedPen, then replaces the paired group's contents in
     * the adapter.
     */
    public void setPairedPens(Set<String> serialNumbers) {

        PenHomeActivity activity = (PenHomeActivity) getActivity();

        if (activity != null) {
            FragmentManager fm = activity.getFragmentManager();
            Fragment fg = fm.findFragmentById(R.id.main_frame);
            if (fg != null && fg instanceof SectionedListFragment) {
                activity.hideMenuItems();
            }
            else if (activity.isPenConnected())
                activity.showMenuItemsForPen();
            else
                activity.showMenuItemsNoSettings();
        }
        
        adapter.setPairedPens(pairedHeaderText, serialNumbers);
    }

    /*
     * Filters pens by package return list of Pen Names This takes a Set<String>
     * of serial numbers
     */
    private List<String> filterPensByPackage(Set<String> serialNumbers, String packageName) {

        List<String> names = new ArrayList<String>(serialNumbers.size());
        for (String serial : serialNumbers) {
            String penName = PairedPenStore.getInstance().getDeviceName(serial);
            String penPkg = PairedPenStore.getInstance().getPackageName(serial);
            if (packageName.equalsIgnoreCase(penPkg)) {
                names.add(penName);
            }
        }
        return names;
    }
    
    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void refreshList(){
    	if(adapter!=null){
    		adapter.refreshData();
    	}
    }
    
    
    /**
     * Sets up three button states. Installed and compatible shows the launch text and uses
     * PenInfoDoneListener. Installed but not compatible shows the update text, and not installed
     * shows the get text; both of those use PenInfoLsPlusListener.
     */
    private void setupLSPlusButton(View rootView) {
    	
    	boolean isAppInstalled = false;
    	boolean isAppCompatible = false;
    	
        Button theButton = (Button) rootView.findViewById(R.id.LSPlusButton);
        // A view without this button is left untouched.
        if(theButton!=null){
        	// With no activity, the package counts as not installed, so the button gets the "get"
        	// text.
        	if (getActivity() != null) {
        		isAppInstalled = PackageHelper.isAppInstalled("com.belravan.companion", getActivity().getBaseContext());
        	}
    	
        	if (isAppInstalled) {
        		// Compatibility is only checked once the package is known to be installed.
        		isAppCompatible = PackageHelper.isInstalledAppCompatible("com.belravan.companion", getActivity().getBaseContext());
        	}
    	
        	if (isAppInstalled && isAppCompatible) {
        		// Show button with "Launch BelraVan+" text
        		theButton.setText(R.string.title_ls_plus_launch_button);
        		theButton.setOnClickListener(new PenInfoDoneListener(this));
        	} else {
        		if (isAppInstalled) {
        			// Show button with Update text
        			theButton.setText(R.string.title_ls_plus_update_button);
        		} else {
        			// Show button with Get text
        			theButton.setText(R.string.title_ls_plus_get_button);
        		}
        		theButton.setOnClickListener(new PenInfoLsPlusListener(this));
        	}
        }
    }
}
