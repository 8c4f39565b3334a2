/*
 * Carries one sampled pen point: an android Point plus an int pressure and a long time, made
 * Parcelable so CoordinateCreator can rebuild it. The parcel holds the point as a nested
 * Parcelable, then pressure, then time, and the Parcel constructor reads them back in that order.
 */
package com.belravan.android.sdkservice.lsdatastore.customtypes;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class Coordinate extends Point implements Parcelable
{
	/**
	 * Stays 0 unless set by the four-argument constructor, setPressure, copy or a parcel.
	 */
	int _pressure;
	long _time;

	public static final Parcelable.Creator CREATOR = new CoordinateCreator();

	public Coordinate()
	{
	}

	public Coordinate(Point p, long time)
	{
		super(p.x, p.y);
		_time = time;
	}

	public Coordinate(int x, int y, long time)
	{
		super(x, y);
		_time = time;
	}

	public Coordinate(int x, int y, int pressure, long time)
	{
		this(x, y, time);
		_pressure = pressure;
	}


	/**
	 * Reads must follow writeToParcel's order exactly: nested point, pressure int, time long.
	 */
	public Coordinate(Parcel inputParcel)
	{
		Point p = inputParcel.readParcelable(Point.class.getClassLoader());
		x = p.x;
		y = p.y;
		_pressure = inputParcel.readInt();
		_time = inputParcel.readLong();
	}


	public Point getPoint()
	{
		// Returns a fresh Point, so changing it does not move this coordinate.
		return new Point(x, y);
	}

	public void setPoint(Point p)
	{
		x = p.x;
		y = p.y;
	}

	public long getTime()
	{
		return _time;
	}

	public void setTime(long time)
	{
		this._time = time;
	}

	public Coordinate copy()
	{
		Coordinate c = new Coordinate();
		c.set(x, y);
		c.setTime(_time);
		c.setPressure(_pressure);
		return c;
	}

	@Override
	public String toString()
	{
		return "Coordinate{" +
				"x=" + x +
				", y=" + y +
				", time=" + _time +
				", pressure=" + _pressure +
				'}';
	}

	public int getPressure()
	{
		return _pressure;
	}

	public void setPressure(int pressure)
	{
		this._pressure = pressure;
	}


	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel outputParcel, int flags)
	{
		outputParcel.writeParcelable(getPoint(), flags);
		outputParcel.writeInt(_pressure);
		outputParcel.writeLong(_time);
	}

}
