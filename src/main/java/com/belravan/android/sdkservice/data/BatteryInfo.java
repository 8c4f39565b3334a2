/*
 * Carries a battery reading of level, voltage and temperature, and writes it to and reads it from
 * a Parcel in that order.
 */
package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryInfo implements Parcelable
{
    /**
     * Every constructor replaces these -1 initial values, so they never survive into a built
     * object.
     */
    private int level = -1;
    private float voltage = -1;
    private int temperature = -1;

    /**
     * The boxed arguments are unboxed on assignment, so passing null for any of them throws
     * NullPointerException.
     */
    public BatteryInfo(Integer level, Float voltage, Integer temperature)
    {
        this.level = level;
        this.voltage = voltage;
        this.temperature = temperature;
    }
    
    public BatteryInfo(Parcel parcel)
    {
    	level = parcel.readInt(); 
    	voltage = parcel.readFloat();
    	temperature = parcel.readInt();
    }

    /**
     * Returns the primitive field boxed, so the result is never null.
     */
    public Integer getLevel()
    {
        return level;
    }
    
    public void setLevel(int level)
    {
    	this.level = level;
    }

    public void setVoltage(float voltage)
    {
    	this.voltage = voltage;
    }
    
    public void setTemperature(int temperature)
    {
    	this.temperature = temperature;
    }
    
    public Float getVoltage()
    {
    	return voltage; 
    }
    
    public Integer getTemperature()
    {
        return temperature;
    }
    
    public int describeContents() 
    {
    	return 0;
    }
    
  	public void writeToParcel(Parcel out, int flags) 
  	{
  	    out.writeInt(level);
  	    out.writeFloat(voltage);
  	    out.writeInt(temperature);
  	}
  		
  	public static final Parcelable.Creator<BatteryInfo> CREATOR = new BatteryInfoCreator();	
    
    public String toString()
    {
    	StringBuilder str = new StringBuilder();
    	
    	str.append("lvl = " + level + ", ");
    	str.append("vltg = " + voltage + ", ");
    	str.append("temp = " + temperature);
    	return str.toString();
    }
}
