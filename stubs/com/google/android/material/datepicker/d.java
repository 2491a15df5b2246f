/* Stand-in for Material's date-picker validator of dates from a point on (served only as an AAR). */
package com.google.android.material.datepicker;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class d implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(9);
    public final long point;

    public d(long point) {
        this.point = point;
    }

    public boolean isValid(long date) {
        return date >= point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(point);
    }
}
