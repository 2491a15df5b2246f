/* Stand-in for Material's date-picker Month (served only as an AAR): a year and a month (0..11). */
package com.google.android.material.datepicker;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class o_2 implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(10);
    public final int year;
    public final int month;

    private o_2(int year, int month) {
        this.year = year;
        this.month = month;
    }

    /**
     * Keeps the month as given, while the library goes through a lenient Calendar, so month 12
     * becomes January of the next year.
     */
    public static o_2 a(int year, int month) {
        return new o_2(year, month);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof o_2 && ((o_2) other).year == year && ((o_2) other).month == month;
    }

    @Override
    public int hashCode() {
        return year * 12 + month;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(year);
        out.writeInt(month);
    }
}
