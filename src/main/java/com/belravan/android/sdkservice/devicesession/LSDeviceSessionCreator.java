/*
 * Rebuilds LSDeviceSession objects from a Parcel through the session's Parcel constructor, and
 * allocates typed arrays, as Android's Parcelable.Creator contract requires.
 */
package com.belravan.android.sdkservice.devicesession;

import android.os.Parcel;
import android.os.Parcelable;

final class LSDeviceSessionCreator
  implements Parcelable.Creator<LSDeviceSession>
{
  public LSDeviceSession createFromParcel(Parcel paramParcel)
  {
    return new LSDeviceSession(paramParcel);
  }

  public LSDeviceSession[] newArray(int paramInt)
  {
    return new LSDeviceSession[paramInt];
  }
}
