/*
 * Parcelable creator that rebuilds an OximeterRecord through its Parcel constructor and allocates
 * typed OximeterRecord arrays of the requested size.
 */
package com.lanvovex.oximeter.b;

import android.os.Parcel;
import android.os.Parcelable;

class OximeterRecordCreator implements Parcelable.Creator<OximeterRecord> {
    @Override
    public OximeterRecord createFromParcel(Parcel in) {
        return new OximeterRecord(in);
    }

    @Override
    public OximeterRecord[] newArray(int size) {
        return new OximeterRecord[size];
    }
}
