package com.belravan.android.sdk.bleconnectivity;

import com.belravan.android.sdk.data.ink.StrokeData;
import com.belravan.android.sdk.data.point.PointData;

/*
 * EventStoreNative.java
 * JNI wrapper for the native event store.
 */
public class EventStoreNative
{
	static private final String TAG = EventStoreNative.class.getSimpleName();
	
	static private final boolean DEBUG_LOG = false;
	
	// current pos of x,y
	private  int m_posX = 0;
	private  int m_posY = 0;
	private  long m_timestamp = 0;
	private  long m_pageAddress = 0;
	
	static 
	{
		System.loadLibrary("eventstore");
		nativeInit();
	} // static

	private EventStoreListener listener = null;
	
	public EventStoreNative(EventStoreListener listener)
	{
		this.listener = listener;
	}
	
	public int parsePendingData(byte[] source)
	{
		return parsePendingDataWithParams(source, m_pageAddress, m_timestamp, m_posX, m_posY); 
	}
		
    public void onReceivedStroke(long penStartTime, int[] posX, int[] posY, long[] timestamps)
    {
	    try
	    {
			if(posX.length>1)
			{
				StrokeData stroke = new StrokeData();
				stroke.setTime(penStartTime);

				for(int i=0; i <posX.length; i++)
				{
					PointData point = new PointData();
					point.setTimestamp(timestamps[i]);
					point.x = posX[i];
					point.y = posY[i];
					
					stroke.addPoint(point);
				}
				
				if(listener != null)
				{
					listener.onStroke(stroke);
				}
			}
		}
		
		catch (Throwable t)
		{
			t.printStackTrace();
		}
    }

    public void onReceivedEvent(int eventType, byte[] value, long timestamp, long pageAddress, int posX, int posY)
    {
		try
		{
	    	if(listener != null)
	    	{
	    		listener.onEvent(eventType, value, timestamp, pageAddress, posX, posY);
	    	}
		}
		
		catch (Throwable t)
		{
			t.printStackTrace();
		}		
    }

	public void saveCurrentStatus(long x, long y, int posX, int posY)
	{
		m_posX = posX;
		m_posY = posY;
		m_timestamp = y;
		m_pageAddress = x;
	}
		
	/**
	 * Initialize native code.<br>
	 */
	private native static void nativeInit();

	/**
	 * Parses pending pen data starting from the given page address, time and position.<br>
	 */
	 
	public native int parsePendingDataWithParams(byte[] source, long pageAddress, long timestamp, int posX, int posY);
} // EventStoreNative
