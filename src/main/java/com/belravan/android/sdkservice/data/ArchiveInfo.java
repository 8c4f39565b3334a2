package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing an archive info object
 *
 */
public class ArchiveInfo implements Parcelable
{
	/**
	 * The document GUID has no setter, so it cannot change after construction.
	 */
	private String documentGuid;
	private int copy;
	private int archiveCounter;
	private long lastArchiveTime;
		//this is how a Parcelable is created and populated
	public static final Parcelable.Creator CREATOR = new ArchiveInfoCreator();		

	public ArchiveInfo(String documentGuid, int copy, int archiveCounter, long lastArchiveTime)
	{
		this.documentGuid = documentGuid;
		this.copy = copy;
		this.archiveCounter = archiveCounter;
		this.lastArchiveTime = lastArchiveTime;
		
	}
	
	/**
	 * Reads string, int, int, long in the same order writeToParcel writes them. Changing one side
	 * alone corrupts every later field.
	 */
	public ArchiveInfo(Parcel parcel)
	{
		this.documentGuid = parcel.readString();
		this.copy = parcel.readInt();
		this.archiveCounter = parcel.readInt();
		this.lastArchiveTime = parcel.readLong();
	}
	
	/**
	 * Gets the document guid
	 * @return The document guid.
	 */
	public String getDocumentGuid()
	{
		return documentGuid; 
	}
	
	/**
	 * Gets the copy.
	 * @return The copy.
	 */
	public int getCopy()
	{
		return copy; 
	}
	
	/**
	 * Sets the copy.
	 * @param copy
	 */
	public void setCopy(int copy)
	{
		this.copy = copy; 
	}
	
	/**
	 * Gets the archive counter.
	 * @return The archive counter.
	 */
	public int getArchiveCounter()
	{
		return archiveCounter; 
	}
	
	/**
	 * Sets the archive counter.
	 * @param archiveCounter
	 */
	public void setArchiveCounter(int archiveCounter)
	{
		this.archiveCounter = archiveCounter;
	}
	
	/**
	 * Gets last archive time.
	 * @return The last archive time.
	 */
	public long getLastArchiveTime()
	{
		return lastArchiveTime; 
	}
	
	/**
	 * Sets last archive time.
	 * @param lastArchiveTime
	 */
	public void setLastArchiveTime(long lastArchiveTime)
	{
		this.lastArchiveTime = lastArchiveTime;
	}
	
	/**
	 * The labels differ from the field names: archive is archiveCounter and timestamp is
	 * lastArchiveTime.
	 */
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		
		str.append("guid = " + documentGuid);
		str.append(", copy = " + copy);
		str.append(", archive = " + archiveCounter);
		str.append(", timestamp = " + lastArchiveTime);

		return str.toString();
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	/**
	 * The field order here defines the Parcel layout that the Parcel constructor expects.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(documentGuid);
		dest.writeInt(copy);
		dest.writeInt(archiveCounter);
		dest.writeLong(lastArchiveTime);
	}
	
} // End of class
