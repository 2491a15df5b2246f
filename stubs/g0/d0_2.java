/* Stand-in for a recyclerview staggered-grid full-span item (served only as an AAR). */
package g0;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class d0_2 implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(12);
    public int a;
    public int b;
    public int[] c;
    public boolean d;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(a);
        out.writeInt(b);
        out.writeInt(d ? 1 : 0);
        if (c != null && c.length > 0) {
            out.writeInt(c.length);
            out.writeIntArray(c);
        } else {
            out.writeInt(0);
        }
    }
}
