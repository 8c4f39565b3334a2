package com.belravan.android.sdk.bleconnectivity;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/*
 * ServerTimeSyncTask.java
 * 
 * Fetches the server time and adjusts the pen clock by the measured offset.
 */
public class ServerTimeSyncTask extends AsyncTask<Long, Void, Long>
{
	/**
	 * Tag used for logging and debugging.
	 */
	static private final String tag = ServerTimeSyncTask.class.getSimpleName();
	
	/**
	 * This flag is shared by all instances; applyOffset resets it to false.
	 */
	private static boolean syncing = false;
	
	private final long minDriftMs = 5000;
	private final long resyncThresholdMs = 300000; // 5 minutes
	
	/**
	 * Setting (default shared preferences) that holds the address of the time server.
	 */
	static public final String TIME_SERVER_SETTING = "time_server_url";
	
	public com.belravan.android.sdk.session.PenSession pen = null;
	
	private long offsetMs = 0;
	private long requestDelay = 0;
	private Exception error = null;
	
	@Override
	protected Long doInBackground(Long... dateAndTime)
	{
		return computeOffset(dateAndTime);
	}
	
	@Override
	protected void onPostExecute(Long offset)
	{
		applyOffset(offset);
	}
	
	/**
	 * Determines device and pen time offset.<br>
	 * This method is called in background thread by {@link AsyncTask#execute(java.lang.Object...)}.<br><br>
	 * Server time is retrieved and compared to pen time. The resulting correction offset is kept
	 * for {@link ServerTimeSyncTask#applyOffset(Long)}.<br><br>
	 * Only runs when exactly two values are specified.<br>
	 * 
	 * @param values pen time and current offset
	 * @return server time, or null if it could not be retrieved
	 */
	protected Long computeOffset(Long... values)
	{
		Long serverTime = null;
		long penTimeMs;
		long deviceTimeMs;
		
		try
		{
			if(!syncing)
			{
				if(values.length == 2)
				{
					// Pen time as of the moment the sample was taken
					penTimeMs = values[0];
					offsetMs = values[1];
					// requestDelay equals the incoming offset, so applyOffset can tell whether the
					// offset changed.
					requestDelay = offsetMs;
					// Record the approximate moment when server time will be retrieved
					deviceTimeMs = System.currentTimeMillis();
					
					serverTime = fetchServerTime();
					
					if(serverTime != null)
					{
						// requestDelay equals the old offset, so the two cancel and offset =
						// serverTime - penTime. Example: server 1000000, pen 990000 gives 10000.
						offsetMs = serverTime - (penTimeMs + requestDelay) + offsetMs;
					}
					else
					{
						Log.w(tag, "Failed to get server time, deviceTime=" + deviceTimeMs + ", penTime=" + penTimeMs);
					}
				}
			}
		}
		catch(Exception e)
		{
			error = e;
		}
		
		return serverTime;
	}
	
	/**
	 * Synchronizes the pen with the offset determined by the {@link ServerTimeSyncTask#computeOffset(Long...)}
	 * method which is to be invoked asynchronously.
	 * 
	 * @param serverTime {@link Long} saved server time UTC millis
	 */
	protected void applyOffset(Long serverTime)
	{
		boolean success = false;
		if(serverTime != null)
		{
			// Only an offset above 5000 ms that differs from the incoming one is applied; a pen
			// clock ahead of the server gives a negative offset, which is never applied.
			if(error == null && this.pen != null && offsetMs > 0 && minDriftMs < offsetMs && requestDelay != offsetMs)
			{
				new PenCommandSender().setPenTimestamp((BleTransport) pen.getTransport(), offsetMs);
				
				// A drift of more than 300000 ms also resets the pen, after the time is set.
				if(offsetMs > resyncThresholdMs)
				{
					new PenCommandSender().sendResetPen((BleTransport) pen.getTransport());
				}
				
				success = true;
			}
			
			if(success)
			{
				Log.i(tag, "Pen clock is adjusted by " + offsetMs + " ms.");
			}
		}
		
		syncing = false;
	}
		
	/**
	 * Connects to web server and retrieves the server UTC time from the Date header of the HTTP response
	 * 
	 * @return server time in UTC millis, or null on failure
	 */
	private Long fetchServerTime()
	{
		Long serverTime = null;
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			// pen must be set before execute; if it is null, the exception is caught below and
			// null is returned.
			String url = PreferenceManager.getDefaultSharedPreferences(pen.getContext())
					.getString(TIME_SERVER_SETTING, "https://www.time-source.example/info/pen_internet_connectivity.txt");
			HttpPost httpPost = new HttpPost(url);
			Header[] headers;

			// Only the Date header of the response is used; the body is ignored.
			HttpResponse response = httpClient.execute(httpPost, localContext);

			headers = response.getHeaders("Date");
			if (headers.length > 0)
			{
				for (Header header : headers)
				{
					if(header.getName().equalsIgnoreCase("Date"))
					{
						// The US locale lets day and month names parse whatever the device locale
						// is.
						SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd LLL yyyy HH:mm:ss zzz", Locale.US);
						Date date = dateFormatter.parse(header.getValue());
						// UTC time - reference clock
						serverTime = new Long(date.getTime()); 
						break;
					}
				}
			}
		}
		catch (Exception e) // Ignore network failure
		{
		}
		
		// Any failure, whether network, missing header or parse, gives null.
		return serverTime;
	}
}
