/*
 * Wraps a pen's reply to a command as a COMMAND_RESPONSE Event: the command and sub-command names,
 * the raw response bytes, an error flag and an optional table of decoded values keyed by short
 * numbers. The table is filled by setResponseTable and read with getResponseValue, and the whole
 * object moves across a Parcel through writeToParcel and the Parcel constructor in matching field
 * order.
 */
package com.belravan.android.sdkservice.dataevent;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.android.sdkservice.lsdatastore.data.events.Event;
import com.belravan.android.sdkservice.lsdatastore.data.events.EventType;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class LSCommandResponseEvent extends Event implements Parcelable {

    private static final String TAG = LSCommandResponseEvent.class.getSimpleName();

    public static final Parcelable.Creator CREATOR = new LSCommandResponseEventCreator();
    
    /**
     * Command that originates the response.
     */
    private String command = "";
    
    /**
     * Sub command.
     */
    private String subCommand = "";
    
    /**
     * The raw bytes received from the pen.
     */
    private byte[] commandResponse = null;
    
    /**
     * If true then an error occurred otherwise the command was executed successfully.
     */
    private boolean error = false;
    
    /**
     * Holds the response in key/value pairs.
     */
    private Hashtable responseTable = null; 
    
    
    /**
     * Stamps the event with the current time in milliseconds since the epoch; the response table
     * stays null until setResponseTable is called.
     */
    public LSCommandResponseEvent(String command, String subCommand, byte[] response) {
        this.command = command;
        this.subCommand = subCommand;
        commandResponse = response;
        setEventType(EventType.COMMAND_RESPONSE);
        setEventTimestamp(new Date().getTime());
    }
    
    public LSCommandResponseEvent(Parcel parcel) {
        setEventType(EventType.fromCode(parcel.readInt()));
        setEventTimestamp(parcel.readLong());
        command = parcel.readString();
        subCommand = parcel.readString();
        // The length read first sizes the array that readByteArray then fills.
        commandResponse = new byte[parcel.readInt()];
        parcel.readByteArray(commandResponse);
        // The error flag travels as one byte, 1 for true and 0 for false.
        error = parcel.readByte() == 0 ? false : true ;
        
        responseTable = new Hashtable();
        // Each of the tableSize entries is read as a key followed by its value.
        Integer tableSize = parcel.readInt();
        for (int idx = 0; idx < tableSize; idx++) {
            // The key arrives as an int and is narrowed to short, so it is boxed as a Short, the
            // key type that writeToParcel and getResponseValue use.
            short key = Integer.valueOf(parcel.readInt()).shortValue();
            
            // Key 273 carries a float value, keys 274 and 275 carry int values.
            switch (key) {
                case 273 : 
                    responseTable.put(key, parcel.readFloat());
                    break;
                case 274 : 
                    responseTable.put(key, parcel.readInt());
                    break;
                case 275 : 
                    responseTable.put(key, parcel.readInt());
                    break;
            }
        }
        
    }
    
    /**
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(getEventType().getCode());
        parcel.writeLong(getEventTimestamp());
        parcel.writeString(getCommand());
        parcel.writeString(getSubCommand());
        parcel.writeInt(commandResponse.length);
        parcel.writeByteArray(commandResponse);
        parcel.writeByte((byte)(error ? 1 : 0));
        // A null table is written as a zero count, so the receiver rebuilds an empty, non-null
        // table.
        if (responseTable == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(responseTable.size());
        Iterator iterator = responseTable.keySet().iterator();
        while(iterator.hasNext()){
            // Every key in the table must be a Short object, since each one is cast here.
            Short key = (Short) iterator.next();
            parcel.writeInt(key);
            switch (key) {
                case 273 : 
                    parcel.writeFloat((Float) responseTable.get(key));
                    break;
                case 274 : 
                    parcel.writeInt((Integer) responseTable.get(key));
                    break;
                case 275 : 
                    parcel.writeInt((Integer) responseTable.get(key));
                    break;
            }
         }
    }
    
    /**
     * Return the top level command name for this response.
     */
    public String getCommand() {
        return this.command;
    }

    /**
     * Return the sub command name for this response.
     */
    public String getSubCommand() {
        return this.subCommand;
    }

    /**
     * Set the hashtable that holds the response with key/value pairs.
     */
    public void setResponseTable(Hashtable table) {
        this.responseTable = table;
    }
    
    /**
     * Retrieve the value for the given key.
     */
    public Object getResponseValue(Integer key) {
        // The Integer key is narrowed to short before lookup so it matches the Short keys in the
        // table; for example getResponseValue(274) looks up the Short 274.
        return this.responseTable.get(key.shortValue());
    }
}
