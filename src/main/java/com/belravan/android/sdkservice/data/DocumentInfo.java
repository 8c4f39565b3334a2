/*
 * Holds the description of one document and one page within it: document identity and version, two
 * page address ranges, and the page's number, size, crop rectangle, address and an error code. It
 * is a Parcelable whose Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, with the crop rectangle sent as four ints. Both constructors leave mediaCropBoundary
 * non-null, which toString(true) and writeToParcel depend on.
 */
package com.belravan.android.sdkservice.data;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing a document info object
 *
 */
public class DocumentInfo implements Parcelable
{
	
	private String guid;
	private String filename;
	private String documentName;
	private String documentVersion;
	private int documentBuildNumber;
	private long lowerSeriesPageAddress;
	private long upperSeriesPageAddress; 
	/**
	 * Set from the constructor's copies argument, while copy holds a single copy's value.
	 */
	private int copyCount;
	private int pageCount;  
	//specific page information
	private int copy;
	private long lowerCopyPageAddress;
	private long upperCopyPageAddress;
	private int pageHeight;  
	private int pageWidth;
	private int pageNumber;  
	private int printedPageNumber;
	private Rect mediaCropBoundary;
	private long pageAddress;
	private int errorCode;
	
			//this is how a Parcelable is created and populated
	public static final Parcelable.Creator CREATOR = new DocumentInfoCreator();		

	public DocumentInfo(String guid, String filename, String documentName, String documentVersion, int documentBuildNumber, 
			long lowerSeriesPageAddress, long upperSeriesPageAddress, int copies, int pages,   
			//specific page information
			int copy, long lowerCopyPageAddress, long upperCopyPageAddress, int pageHeight, int pageWidth, 
			int pageNumber, int printedPageNumber, Rect mediaCropBoundary, long pageAddress, int errorCode)    
	{
		this.guid = guid;
		this.filename = filename;
		this.documentName = documentName;
		this.documentVersion = documentVersion;
		this.documentBuildNumber = documentBuildNumber;
		this.lowerSeriesPageAddress = lowerSeriesPageAddress; 
		this.upperSeriesPageAddress = upperSeriesPageAddress;
		this.copyCount = copies; 
		this.pageCount = pages; 
		//specific page information
		this.copy = copy; 
		this.lowerCopyPageAddress = lowerCopyPageAddress; 
		this.upperCopyPageAddress = upperCopyPageAddress; 
		this.pageHeight = pageHeight;  
		this.pageWidth = pageWidth; 
		this.pageNumber = pageNumber; 
		this.printedPageNumber = printedPageNumber; 
		this.mediaCropBoundary = mediaCropBoundary;
		// A null crop boundary defaults to the full page. With pageWidth 600 and pageHeight 800
		// the rectangle becomes left 0, top 0, right 600, bottom 800. This keeps the field
		// non-null for writeToParcel and toString(true).
		if (this.mediaCropBoundary == null)
		{
			this.mediaCropBoundary = new Rect(0, 0, pageWidth, pageHeight);
		}
		this.pageAddress = pageAddress;
		this.errorCode = errorCode;
	}
	
	public DocumentInfo(Parcel parcel)
	{
		this.guid = parcel.readString();
		this.filename = parcel.readString();
		this.documentName = parcel.readString();
		this.documentVersion = parcel.readString();
		this.documentBuildNumber = parcel.readInt();
		this.lowerSeriesPageAddress = parcel.readLong();
		this.upperSeriesPageAddress = parcel.readLong();
		this.copyCount = parcel.readInt();
		this.pageCount = parcel.readInt();
		//specific page information
		this.copy = parcel.readInt();
		this.lowerCopyPageAddress = parcel.readLong();
		this.upperCopyPageAddress = parcel.readLong();
		this.pageHeight = parcel.readInt();  
		this.pageWidth = parcel.readInt();
		this.pageNumber = parcel.readInt();
		this.printedPageNumber = parcel.readInt();
		
		// The rectangle arrives as left, right, top, bottom, the order writeToParcel uses, and is
		// rebuilt through Rect's left, top, right, bottom constructor. With the 600 by 800 example
		// the parcel holds 0, 600, 0, 800, and the result is again Rect(0, 0, 600, 800).
		int left = parcel.readInt();
		int right = parcel.readInt();
		int top = parcel.readInt();
		int bottom = parcel.readInt();
		mediaCropBoundary = new Rect(left, top, right, bottom);
		
		this.pageAddress = parcel.readLong();
		this.errorCode = parcel.readInt();
	}
	
	/**
	 * Returns a string that describes the object.
	 */
	public String toString()
	{
		// Short form with name, guid, copy and filename; a null field prints as the text null
		// rather than failing.
		StringBuilder str = new StringBuilder();
		
		str.append(documentName + ", ");
		str.append(guid + ", copy = " + copy);
		str.append(", " + filename);
		
		return str.toString();
	}
	
	/**
	 * Always includes guid, name, filename, copy count, copy, the copy address range and the error
	 * code. When detailed is true it also adds the page address, page number, printed page number,
	 * page count, size and crop rectangle before the error code.
	 */
	public String toString(boolean detailed)
	{

		StringBuilder str = new StringBuilder();
		
		str.append("Guid=" + guid);
		str.append(", name=" + documentName);
		str.append(", " + filename);
		str.append(", copies=" + copyCount);
		str.append(", copy=" + copy);
		str.append(", lpa=" + lowerCopyPageAddress);
		str.append(", upa=" + upperCopyPageAddress);

		if (detailed)
		{
			str.append(", pa=" + pageAddress);
			
			str.append(", index=" + pageNumber);
			str.append(", label=" + printedPageNumber);
			
			str.append(", pgCount=" + pageCount);
			str.append(", w=" + pageWidth);
			str.append(", h=" + pageHeight);
			str.append(", r=" + mediaCropBoundary.toString());
		}
		str.append(", eCode=" + errorCode);
		
		return str.toString();
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	/**
	 * Writes fields in the same order the Parcel constructor reads them, so a new field must be
	 * added at the same position in both places.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(guid);
		dest.writeString(filename);
		dest.writeString(documentName);
		dest.writeString(documentVersion);
		dest.writeInt(documentBuildNumber);
		dest.writeLong(lowerSeriesPageAddress);
		dest.writeLong(upperSeriesPageAddress);
		dest.writeInt(copyCount);
		dest.writeInt(pageCount);
		dest.writeInt(copy);
		dest.writeLong(lowerCopyPageAddress);  
		dest.writeLong(upperCopyPageAddress);
		dest.writeInt(pageHeight);
		dest.writeInt(pageWidth);
		dest.writeInt(pageNumber);
		dest.writeInt(printedPageNumber);
		// Writes the rectangle's corners in left, right, top, bottom order, which differs from
		// Rect's constructor argument order and is matched only by the reads in the Parcel
		// constructor.
		dest.writeInt(mediaCropBoundary.left);
		dest.writeInt(mediaCropBoundary.right);
		dest.writeInt(mediaCropBoundary.top);
		dest.writeInt(mediaCropBoundary.bottom);
		dest.writeLong(pageAddress);
		dest.writeInt(errorCode);
	}

	public String getGuid()
	{
		return guid;
	}

	public String getFilename()
	{
		return filename;
	}

	public String getDocumentName()
	{
		return documentName;
	}

	public String getDocumentVersion()
	{
		return documentVersion;
	}

	public int getDocumentBuildNumber()
	{
		return documentBuildNumber;
	}

	public long getLowerSeriesPageAddress()
	{
		return lowerSeriesPageAddress;
	}

	public long getUpperSeriesPageAddress()
	{
		return upperSeriesPageAddress;
	}
	
	public int getCopyCount()
	{
		return copyCount;
	}

	public int getPageCount()
	{
		return pageCount;
	}
	
	public int getCopy()
	{
		return copy;
	}

	public long getLowerCopyPageAddress()
	{
		return lowerCopyPageAddress;
	}

	public long getUpperCopyPageAddress()
	{
		return upperCopyPageAddress;
	}

	public int getPageHeight()
	{
		return pageHeight;
	}

	public int getPageWidth()
	{
		return pageWidth;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public int getPrintedPageNumber()
	{
		return printedPageNumber;
	}
	
	/**
	 * Returns the stored Rect itself, so changes the caller makes to it alter this object's
	 * boundary.
	 */
	public Rect getMediaCropBoundary()
	{
		return mediaCropBoundary;
	}

	public long getPageAddress()
	{
		return pageAddress;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

} // End of class
