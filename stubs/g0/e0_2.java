/* Stand-in for a recyclerview staggered-grid saved state (served only as an AAR), fields as read. */
package g0;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

import java.util.List;

public class e0_2 implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(13);
    public int a;
    public int b;
    public int c;
    public int[] d;
    public int e;
    public int[] f;
    public List g;
    public boolean h;
    public boolean i;
    public boolean j;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(a);
        out.writeInt(b);
        out.writeInt(c);
        if (c > 0) {
            out.writeIntArray(d);
        }
        out.writeInt(e);
        if (e > 0) {
            out.writeIntArray(f);
        }
        out.writeInt(h ? 1 : 0);
        out.writeInt(i ? 1 : 0);
        out.writeInt(j ? 1 : 0);
        out.writeList(g);
    }
}
