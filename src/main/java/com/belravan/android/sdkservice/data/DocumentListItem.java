/*
 * Holds one entry of a document list and passes it between processes as a Parcelable. An entry has
 * identity, version and build, file name and size, an address range, category and group, and
 * locked and private flags. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them, with the two flags sent as single bytes.
 */
package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing a document list item object
 *
 */
public class DocumentListItem implements Parcelable
{
	private String guid;
	private String name;
	private String version;
	private int buildNumber;
	private String filename;
	private int size;
	private long lowAddress;
	private long highAddress; 
	private String category;
	private String groupName;
	private String groupVersion;
	/**
	 * Either constructor always replaces the false initial values of both flags.
	 */
	private boolean locked = false;
	private boolean privated = false;
	
		//this is how a Parcelable is created and populated
	public static final Parcelable.Creator CREATOR = new DocumentListItemCreator();		
	
	public DocumentListItem(String guid, String name, String version, int buildNumber, String filename, int size, 
			long lowAddress, long highAddress, String category, String groupName, String groupVersion,
			boolean locked, boolean privated)
	{
		this.guid = guid;
		this.name = name;
		this.version = version; 
		this.buildNumber = buildNumber;
		this.filename = filename; 
		this.size = size;
		this.lowAddress = lowAddress;
		this.highAddress = highAddress;
		this.category = category;
		this.groupName = groupName;
		this.groupVersion = groupVersion;
		this.locked = locked;
		this.privated = privated;
	}
	
	public DocumentListItem(Parcel parcel)
	{
		this.guid = parcel.readString();
		this.name = parcel.readString();
		this.version = parcel.readString();
		this.buildNumber = parcel.readInt();
		this.filename = parcel.readString();
		this.size = parcel.readInt();
		this.lowAddress = parcel.readLong();
		this.highAddress = parcel.readLong();
		this.category = parcel.readString();
		this.groupName = parcel.readString();
		this.groupVersion = parcel.readString();
		// Any nonzero byte reads as true, though writeToParcel only writes 0x01 or 0x00.
		this.locked = parcel.readByte() == 0 ? false : true;
		this.privated = parcel.readByte() == 0 ? false : true;
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(guid);
		dest.writeString(name);
		dest.writeString(version);
		dest.writeInt(buildNumber);
		dest.writeString(filename);
		dest.writeInt(size);
		dest.writeLong(lowAddress);
		dest.writeLong(highAddress);
		dest.writeString(category);  
		dest.writeString(groupName);
		dest.writeString(groupVersion);
		// Booleans are written as one byte each, 0x01 for true and 0x00 for false, and must stay
		// last to match the reads in the Parcel constructor.
		dest.writeByte((byte)(locked ? 0x01 : 0x00));
		dest.writeByte((byte)(privated ? 0x01 : 0x00));
	}
	

	/**
	 * Lists only guid, name, version, build number and the two flags; filename, size, addresses,
	 * category and group are left out.
	 */
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		
		str.append("guid = " + guid + ", ");
		str.append("name = " + name + ", ");
		str.append("version = " + version + ", ");
		str.append("build number = " + buildNumber + ", ");
		str.append("locked = " + locked + ", ");
		str.append("privated = " + privated);
		
		return str.toString();
	}
	
	public String getGuid()
	{
		return guid;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public int getBuildNumber()
	{
		return buildNumber;
	}
	
	public String getFilename()
	{
		return filename;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public long getLowAddress()
	{
		return lowAddress;
	}
	
	public long getHighAddress()
	{
		return highAddress;
	}
	
	public String getCategory()
	{
		return category;
	}
	
	public String getGroupName()
	{
		return groupName;
	}
	
	public String getGroupVersion()
	{
		return groupVersion;
	}
	
	public boolean isLocked()
	{
		return locked;
	}
	
	public boolean isPrivated()
	{
		return privated;
	}
} // End of class
