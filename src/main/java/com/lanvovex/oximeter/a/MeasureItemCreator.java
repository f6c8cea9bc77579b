/*
 * Parcelable creator that rebuilds a MeasureItem through its Parcel constructor and allocates
 * typed MeasureItem arrays.
 */
package com.lanvovex.oximeter.a;

import android.os.Parcel;
import android.os.Parcelable;

class MeasureItemCreator implements Parcelable.Creator<MeasureItem> {
    @Override
    public MeasureItem createFromParcel(Parcel in) {
        return new MeasureItem(in);
    }

    @Override
    public MeasureItem[] newArray(int size) {
        return new MeasureItem[size];
    }
}
