/*
 * Parcelable creator for UserActivationInfo; the untyped Creator methods delegate to typed helpers
 * that call the Parcel constructor or allocate an array.
 */
package com.belravan.android.sdk.app;

import android.os.Parcel;
import android.os.Parcelable;

final class UserActivationInfoCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return createUserActivationInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newUserActivationInfoArray(size);
    }

    public UserActivationInfo createUserActivationInfo(Parcel parcel) {
        return new UserActivationInfo(parcel);
    }

    public UserActivationInfo[] newUserActivationInfoArray(int size) {
        // Every element of the new array starts as null.
        return new UserActivationInfo[size];
    }
}
