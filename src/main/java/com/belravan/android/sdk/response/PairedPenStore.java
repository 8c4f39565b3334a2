/*
 * Records paired pens in a private SharedPreferences string set, one entry per pen and package in
 * the form "address;;name;;package", and also keeps an in-memory list of queued entries. pair and
 * saveDevice replace any entry with the same address and package, ignoring case, before
 * committing. unpair drops entries by address prefix, and renameDevice rewrites names through
 * updateDevice. storePairedDevice calls refreshName before pair, so a stored name that differs
 * from the pen's current name is renamed before the new entry is written. Every accessor splits
 * entries with StringTokenizer.
 */
package com.belravan.android.sdk.response;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.belravan.android.sdk.bleconnectivity.HexCodec;
import com.belravan.android.sdk.session.device.PenSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class PairedPenStore {
	private static final String TAG = PairedPenStore.class.getSimpleName();

	private static PairedPenStore instance = null;

	/**
	 * Entries built by enqueue as "id;;type;;source;;time". getEntryId and getEntryData read them
	 * by position; they are never written to the preferences.
	 */
	private List<String> entries = new ArrayList<String>( 4 );
	private boolean dirty = false;

	private PairedPenStore() {
	}

	public static PairedPenStore getInstance() {
		if ( PairedPenStore.instance == null ) {
			PairedPenStore.instance = new PairedPenStore();
		}
		return PairedPenStore.instance;
	}

	/**
	 * Stores the entry under the given package. Unless that package already equals the fixed
	 * package name here (case ignored), it also stores a second copy under that package, so the
	 * pen is listed for both.
	 */
	public void pair( Context context, PenSettings device, String packageName ) {
		saveDevice( context, device, packageName );
		if ( !packageName.equalsIgnoreCase( "com.belravan.smartpenutility" ) ) {
			saveDevice( context, device, "com.belravan.smartpenutility" );
		}
	}

	private void saveDevice( Context context, PenSettings device, String packageName ) {
		Set<String> devices;
		Set<String> preferences;
		SharedPreferences pairedInfo = context.getSharedPreferences( "LSSmartpensPairedInfo", Context.MODE_PRIVATE );
		String entry = device.getAddress() + ";;" + device.getName() + ";;" + packageName;
		// The stored set is copied into a new HashSet rather than edited, since a set returned by
		// getStringSet must not be modified. Example: stored {"AA;;Pen;;a", "AA;;Pen;;b"}; saving
		// AA for package a skips the first entry and adds the new one, which leaves two entries.
		if ( ( preferences = pairedInfo.getStringSet( "Devices", null ) ) != null && preferences.size() > 0 ) {
			devices = new HashSet( preferences.size() + 1 );
			for ( String item : preferences ) {
				if ( device.getAddress().equalsIgnoreCase( getAddress( item ) ) && packageName.equalsIgnoreCase( getPackageName( item ) ) ) {
					continue; // skip it to update below
				}
				devices.add( item );
			}
		} else {
			devices = new HashSet( 1 );
		}
		devices.add( entry );
		SharedPreferences.Editor editor = pairedInfo.edit();
		editor.putStringSet( "Devices", devices );
		editor.commit();
	}

	public void unpair( Context context, PenSettings device, String packageName ) {
		SharedPreferences prefs = context.getSharedPreferences( "LSSmartpensPairedInfo", Context.MODE_PRIVATE );
		Set<String> devices = prefs.getStringSet( "Devices", null );
		if ( devices != null ) {
			Set<String> filteredDevices = new HashSet( devices.size() );
			for ( String entry : devices ) {
				// Matches on a prefix of the whole entry, so entries for every package with this
				// address are removed.
				if ( !entry.startsWith( device.getAddress() ) )
				{
					filteredDevices.add( entry );
				}
			}
			if ( devices.size() != filteredDevices.size() ) {
				SharedPreferences.Editor editor = prefs.edit();
				// When nothing remains, putting null removes the "Devices" key.
				editor.putStringSet( "Devices", filteredDevices.size() > 0 ? filteredDevices : null );
				editor.commit();
			}
		}
	}

	/**
	 * Swaps newEntry in for each case-insensitive match of entry; it commits only when something
	 * matched.
	 */
	private boolean updateDevice( Context context, String entry, String newEntry ) {
		boolean updated = false;
		SharedPreferences pairedInfo = context.getSharedPreferences( "LSSmartpensPairedInfo", Context.MODE_PRIVATE );
		Set<String> preferences = pairedInfo.getStringSet( "Devices", null );
		if ( preferences != null ) {
			Set<String> devices = new HashSet( preferences.size() );
			for ( String device : preferences ) {
				if ( device.equalsIgnoreCase( entry ) ) {
					devices.add( newEntry );
					updated = true;
				} else {
					devices.add( device );
				}
			}
			if ( updated ) {
				SharedPreferences.Editor editor = pairedInfo.edit();
				editor.putStringSet( "Devices", devices.size() > 0 ? devices : null );
				editor.commit();
			}
		}
		return updated;
	}

	/**
	 * Returns null when context is null or no set is stored; otherwise returns the stored set
	 * itself.
	 */
	public Set getDevices( Context context ) {
		Set devices = null;
		if ( context != null ) {
			SharedPreferences pairedInfo = context.getSharedPreferences( "LSSmartpensPairedInfo", Context.MODE_PRIVATE );
			if ( pairedInfo != null ) {
				if ( ( devices = pairedInfo.getStringSet( "Devices", null ) ) != null && devices.size() > 0 ) {
				}
			}
		}
		return devices;
	}

	private String getAddress( String entry ) {
		StringTokenizer st;
		String address = null;
		// StringTokenizer treats each ';' as a delimiter and skips empty tokens, so "AA;;Pen;;pkg"
		// yields AA, Pen, pkg.
		if ( entry != null && ( st = new StringTokenizer( entry, ";;" ) ).countTokens() > 0 ) {
			address = st.nextToken();
		}
		return address;
	}

	public String getDeviceName( String entry ) {
		StringTokenizer st;
		String deviceName = null;
		if ( entry != null ) {
			st = new StringTokenizer( entry, ";;" );
			// With one token only, that token is returned as the name; with two or more, the
			// second one is: "AA;;Pen;;pkg" gives "Pen".
			if ( st.countTokens() > 1 ) {
				st.nextToken();
			}
			deviceName = st.nextToken();
		}
		return deviceName;
	}

	public String getPackageName( String entry ) {
		StringTokenizer st;
		String packageName = null;
		// Fewer than three tokens gives null.
		if ( entry != null && ( st = new StringTokenizer( entry, ";;" ) ).countTokens() > 2 ) {
			st.nextToken();
			st.nextToken();
			packageName = st.nextToken();
		}
		return packageName;
	}

	public boolean refreshName( Context context, PenSettings device, String packageName ) {
		Set devices;
		boolean found = false;
		String deviceName = null;
		// If several entries match, the name from the last one scanned is used.
		if ( ( devices = getDevices( context ) ) != null && devices.size() > 0 ) {
			for ( String entry : ( Set<String> ) devices ) {
				String address = getAddress( entry );
				if ( device.getAddress().equalsIgnoreCase( address ) && packageName.equalsIgnoreCase( getPackageName( entry ) ) ) {
					deviceName = getDeviceName( entry );
					found = true;
				}
			}
		}
		// Example: stored "Old" and pen now reports "New", so renameDevice(address, "Old", "New")
		// runs. An empty stored name or an empty current name leaves entries alone.
		if ( found && deviceName != null && !deviceName.isEmpty() && !device.getName().equals( deviceName ) && device.getName().length() > 0 ) {
			renameDevice( context, device.getAddress(), deviceName, device.getName() );
		}
		return found;
	}

	/**
	 * Stores the pen as paired for the package.
	 * @return true if the pen was not stored for the package before
	 */
	public boolean storePairedDevice( Context context, PenSettings device, String packageName ) {
		// Must run before pair, which overwrites the entry; known is true only if an entry already
		// existed for this address and package.
		boolean known = refreshName( context, device, packageName );
		pair( context, device, packageName );
		return !known;
	}

	/**
	 * Renames the stored entries of the pen at the address that carry the old name.
	 * @param address the pen's address, null for every stored pen with the old name
	 */
	public boolean renameDevice( Context context, String address, String oldName, String newName ) {
		boolean success;
		Set devices;
		success = false;
		if ( ( devices = getDevices( context ) ) != null && devices.size() > 0 ) {
			for ( String device : ( Set<String> ) devices ) {
				// A null address matches every stored address. success reflects only the last
				// updateDevice call.
				if ( oldName.equalsIgnoreCase( getDeviceName( device ) ) && ( address == null || address.equalsIgnoreCase( getAddress( device ) ) ) ) {
					String packageName = getPackageName( device );
					String deviceEntry = getAddress( device ) + ";;" + newName + ";;" + packageName;
					success = updateDevice( context, device, deviceEntry );
				}
			}
		}
		return success;
	}

	public boolean enqueue( String source, Integer type, String id, Long time ) {
		boolean recycled = false;
		// Example: enqueue("src", 2, "id1", 5L) adds "id1;;2;;src;;5".
		String newEntry = id + ";;" + type + ";;" + source + ";;" + time;
		entries.add( newEntry );
		return recycled;
	}

	public void onReset() {
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty( boolean flag ) {
		this.dirty = flag;
	}

	public List getEntries() {
		return entries;
	}

	public void clearEntries() {
		entries.clear();
	}

	public byte[] getEntryData( int position ) {
		StringTokenizer st;
		byte[] key = null;
		// Decodes the third token, the source field from enqueue, with HexCodec; returns null for
		// a position past the end or fewer than three tokens.
		if ( position < entries.size() && entries.get( position ) != null && ( st = new StringTokenizer( entries.get( position ), ";;" ) ).countTokens() > 2 ) {
			st.nextToken();
			st.nextToken();
			key = HexCodec.decode( st.nextToken() );
		}
		return key;
	}

	public String getEntryId( int position ) {
		StringTokenizer st;
		String id = null;
		if ( entries.get( position ) != null && ( st = new StringTokenizer( entries.get( position ), ";;" ) ).countTokens() > 0 ) {
			id = st.nextToken();
		}
		return id;
	}

	public String getDeviceId() {
		// Device model and serial joined by one space.
		String id = Build.MODEL + " " + Build.SERIAL;
		return id;
	}
}
