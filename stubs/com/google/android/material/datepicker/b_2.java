/*
 * Stand-in for Material's date-picker CalendarConstraints (served only as an AAR): start, end,
 * validator, open month and first day of week. The constructor takes the validator before the
 * open month; the parcel holds start, end, open month, validator, first day.
 */
package com.google.android.material.datepicker;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class b_2 implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(8);
    public final o_2 start;
    public final o_2 end;
    public final d validator;
    public final o_2 openAt;
    public final int firstDayOfWeek;

    /**
     * No order check here; CalendarConstraints throws IllegalArgumentException when the open month
     * falls before start or after end.
     */
    public b_2(o_2 start, o_2 end, d validator, o_2 openAt, int firstDayOfWeek) {
        this.start = start;
        this.end = end;
        this.validator = validator;
        this.openAt = openAt;
        this.firstDayOfWeek = firstDayOfWeek;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(start, flags);
        out.writeParcelable(end, flags);
        out.writeParcelable(openAt, flags);
        out.writeParcelable(validator, flags);
        out.writeInt(firstDayOfWeek);
    }
}
