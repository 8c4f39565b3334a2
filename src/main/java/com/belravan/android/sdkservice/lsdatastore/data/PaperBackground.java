/*
 * Describes a page background: page address, width and height, a crop rectangle, a source file
 * name and the raw background bytes. It is built either from a HashMap of named entries or from a
 * parcel, can write its bytes to a cache file with cacheSourceData, and crosses process boundaries
 * through PaperBackgroundCreator. The parcel stores an explicit byte count ahead of the byte array
 * so the reader can size its buffer, and the Parcel constructor must read fields in
 * writeToParcel's order.
 */
package com.belravan.android.sdkservice.lsdatastore.data;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class PaperBackground implements Parcelable
{
    private static final String TAG = "PaperBackground";
    private long pageAddress;
    private int anotoWidth;
    private int anotoHeight;
    private Rect crop;
    private String filename;
    private byte[] sourceBackgroundData;


    public static final Parcelable.Creator CREATOR = new PaperBackgroundCreator();

    /**
     * A null map leaves every field at its default. Otherwise pageAddress must be present as a
     * Long and both sizes as Integers, since the casts unbox them; crop, filename and data may be
     * absent and then stay null.
     */
    public PaperBackground(HashMap bgInfo)
    {
        if (bgInfo != null)
        {
            pageAddress = (Long)bgInfo.get("pageAddress");
            anotoWidth = (Integer)bgInfo.get("anotoWidth");
            anotoHeight = (Integer)bgInfo.get("anotoHeight");
            crop = (Rect)bgInfo.get("crop");
            filename = (String)bgInfo.get("filename");
            sourceBackgroundData = (byte[])bgInfo.get("data");
        }
    }

    /**
     * Returns true only when data and path are non-null and, after any old file is deleted, the
     * file exists once writing ends; a failed write deletes the partial file, while a failed close
     * only prints the trace.
     */
    public boolean cacheSourceData(String cacheFilePath)
    {
        boolean result = false;
        if (sourceBackgroundData != null && cacheFilePath != null)
        {
            File cacheFile = new File(cacheFilePath);
            if (cacheFile != null)
            {
                if (cacheFile.exists())
                {
                    cacheFile.delete();
                }

                FileOutputStream stream = null;
                try
                {
                    stream = new FileOutputStream (cacheFile);
                }
                catch (FileNotFoundException e)
                {
                    return result;
                }

                if (stream != null)
                {
                    try
                    {
                        stream.write(sourceBackgroundData);
                    }
                    catch (IOException io)
                    {
                        io.printStackTrace();
                        cacheFile.delete();
                    }

                    try
                    {
                        stream.close();
                    }
                    catch (IOException io)
                    {
                        io.printStackTrace();
                    }
                }

                result = cacheFile.exists();
            }
        }

        return result;
    }

    public long getPageAddress()
    {
        return pageAddress;
    }

    public int getPageWidth()
    {
        return anotoWidth;
    }


    public int getPageHeight()
    {
        return anotoHeight;
    }

    public Rect getCropRect()
    {
        return crop;
    }

    public String getSourceFilename()
    {
        return filename;
    }

    public PaperBackground(Parcel inputParcel)
    {
        this.pageAddress = inputParcel.readLong();
        this.anotoWidth = inputParcel.readInt();
        this.anotoHeight = inputParcel.readInt();
        this.crop = inputParcel.readParcelable(Rect.class.getClassLoader());
        this.filename = inputParcel.readString();

        // dataLen is the count written ahead of writeByteArray's own length word; readByteArray
        // then reads that word and throws if it differs from the buffer length.
        int dataLen = inputParcel.readInt();
        if (dataLen > 0)
        {
            sourceBackgroundData = new byte[dataLen];
            try
            {
                inputParcel.readByteArray(sourceBackgroundData);
            }
            catch (RuntimeException rte)
            {
                sourceBackgroundData = null;
                Log.e(TAG, "Failed to unparcel PaperBackground for " + pageAddress, rte);
            }
        }
        else
        {
            // writeByteArray wrote its own length word (-1 or 0) after dataLen
            inputParcel.readInt();
            Log.e(TAG, "Zero-length dataLen while unparceling PaperBackground for " + getPageAddress());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel outputParcel, int flags)
    {
        outputParcel.writeLong(this.pageAddress);
        outputParcel.writeInt(this.anotoWidth);
        outputParcel.writeInt(this.anotoHeight);
        outputParcel.writeParcelable(this.crop, flags);
        outputParcel.writeString(this.filename);
        // Writes 0 for null data, and writeByteArray then adds -1 for null or 0 for an empty
        // array, so the reader takes its else branch in both empty cases.
        outputParcel.writeInt(sourceBackgroundData != null ? sourceBackgroundData.length : 0);
        outputParcel.writeByteArray(this.sourceBackgroundData);
    }
}
