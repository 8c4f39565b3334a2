package com.belravan.android.sdk.bleconnectivity;

import com.belravan.android.sdk.data.ink.StrokeData;
import com.belravan.android.sdk.data.primitives.PointData;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * EventStoreNative.java
 * Parser of the pen's event stream: live on the RAW characteristic, stored in the dat of edq replies.
 *
 * Event stream format, version 1.1:
 * - The stream is a run of frames: the start flag 0x00, one record, the end flag 0x01. Inside a frame,
 *   a record byte 0x00, 0x01 or 0x7F is sent as the escape byte 0x7F followed by that byte.
 *   A start flag always begins a new frame; bytes outside a frame are skipped. A record is 9 to 286 bytes
 *   before escaping; a shorter one is skipped.
 * - Numbers are little-endian; x, y and point times are unsigned. Times are milliseconds since 1970.
 * - A record is its type (1 byte), its time (8 bytes), then:
 *   - type 0x10, a stroke: its points, each x (2 bytes), y (2 bytes), time (2 bytes, milliseconds after the
 *     record's time); a stroke of fewer than two points is dropped;
 *   - any other type, an event of that StorageEventType code: its args, the rest of the record.
 *     AREA args: a page address (8 bytes); the strokes and events after it are on that page.
 *     MARKER args: a marker code (8 bytes, "PENSTART" power on, "PENSTOPP" power off), handed on in place
 *     of the page address. SYSTEM and BUTTON args: as EventStreamHandler reads them.
 * - Strokes and events carry the page address of the last AREA event; events carry the position of the
 *   last stroke point. Page address, time and position carry over from one call to the next.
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

	static private final byte START_FLAG = 0x00;
	static private final byte END_FLAG = 0x01;
	static private final byte ESCAPE_BYTE = 0x7F;
	static private final int STROKE_RECORD = 0x10;
	
	static 
	{
		nativeInit();
	} // static

	private EventStoreListener listener = null;
	
	public EventStoreNative(EventStoreListener listener)
	{
		this.listener = listener;
	}
	
	public int parsePendingData(byte[] source)
	{
		// Resumes from the page address, time and position saved by the previous call.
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
				// This is the page address of the last AREA record parsed before this stroke.
				stroke.setPageAddress(m_pageAddress);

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
			// A failing listener is only logged, so parsing of the remaining frames goes on.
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

	public void saveCurrentStatus(long pageAddress, long timestamp, int posX, int posY)
	{
		m_posX = posX;
		m_posY = posY;
		m_timestamp = timestamp;
		m_pageAddress = pageAddress;
	}
		
	/**
	 * Initialize the parser: it is plain Java and needs nothing set up.<br>
	 */
	private static void nativeInit()
	{
	}

	/**
	 * Parses pending pen data starting from the given page address, time and position.<br>
	 * @return the count of bytes consumed, up to the end of the last complete frame; the caller keeps the rest
	 */
	 
	public int parsePendingDataWithParams(byte[] source, long pageAddress, long timestamp, int posX, int posY)
	{
		// Saved first so that parseRecord carries on from the values given.
		saveCurrentStatus(pageAddress, timestamp, posX, posY);
		int consumed = 0;
		ByteArrayOutputStream record = null;
		for (int i = 0; i < source.length; i++)
		{
			// The escape check comes before the flag checks, so an escaped 0x00 or 0x01 is record
			// data. Outside a frame, 0x7F is just skipped.
			if (source[i] == ESCAPE_BYTE && record != null)
			{
				// An escape as the last byte means the frame is incomplete; consumed stays at the
				// frame start, so the caller passes it in again.
				if (i + 1 == source.length)
					break;
				record.write(source[++i]);
			}
			else if (source[i] == START_FLAG)
			{
				record = new ByteArrayOutputStream();
				// i, not i + 1: an unfinished frame's start flag is kept for the next call. A
				// start flag inside a frame drops the record collected so far. Example: {0x05,
				// 0x00, 0x10} returns 1.
				consumed = i;
			}
			else if (record == null)
			{
				// Bytes outside a frame count as consumed, so they are dropped.
				consumed = i + 1;
			}
			else if (source[i] == END_FLAG)
			{
				// Short records are passed on too; parseRecord ignores any under 9 bytes.
				parseRecord(record.toByteArray());
				record = null;
				consumed = i + 1;
			}
			else
			{
				record.write(source[i]);
			}
		}
		return consumed;
	}

	/**
	 * Hands on one record as a stroke or an event and keeps the page address, time and position it sets.<br>
	 */
	private void parseRecord(byte[] record)
	{
		if (record.length < 9)
			return;
		ByteBuffer buffer = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
		int type = buffer.get() & 0xFF;
		long time = buffer.getLong();
		if (type == STROKE_RECORD)
		{
			// Trailing bytes that do not fill a point are ignored: a 22-byte record has 13 point
			// bytes, which gives 2 points and 1 ignored byte.
			int count = buffer.remaining() / 6;
			int[] posX = new int[count];
			int[] posY = new int[count];
			long[] timestamps = new long[count];
			for (int i = 0; i < count; i++)
			{
				posX[i] = buffer.getShort() & 0xFFFF;
				posY[i] = buffer.getShort() & 0xFFFF;
				// The offset is unsigned, so a point lies 0 to 65535 ms after the record's time.
				timestamps[i] = time + (buffer.getShort() & 0xFFFF);
				// The saved time is the record's time, not the point's.
				saveCurrentStatus(m_pageAddress, time, posX[i], posY[i]);
			}
			onReceivedStroke(time, posX, posY, timestamps);
		}
		else
		{
			byte[] args = new byte[buffer.remaining()];
			buffer.get(args);
			StorageEventType eventType = StorageEventType.fromCode(type);
			long pageAddress = m_pageAddress;
			// A MARKER code goes to the listener as the page address, but only AREA replaces the
			// stored one below.
			if ((eventType == StorageEventType.VES_STORAGEEVENT_AREA
					|| eventType == StorageEventType.VES_STORAGEEVENT_MARKER) && args.length >= 8)
				pageAddress = ByteBuffer.wrap(args).order(ByteOrder.LITTLE_ENDIAN).getLong();
			saveCurrentStatus(eventType == StorageEventType.VES_STORAGEEVENT_AREA ? pageAddress : m_pageAddress, time, m_posX, m_posY);
			// The position is that of the last stroke point parsed, possibly from an earlier call.
			onReceivedEvent(type, args, time, pageAddress, m_posX, m_posY);
		}
	}
} // EventStoreNative
