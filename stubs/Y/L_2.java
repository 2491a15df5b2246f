/* Stand-in for androidx.fragment's manager state (served only as an AAR), fields in ParcelCreator's order. */
package Y;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

import java.util.ArrayList;

public class L_2 implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(4);
    public ArrayList<String> a;
    public ArrayList<String> b;
    public b_2[] c;
    public int d;
    public String e;
    public ArrayList<String> f;
    public ArrayList<c_2> g;
    public ArrayList<H_2> h;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(a);
        out.writeStringList(b);
        out.writeTypedArray(c, flags);
        out.writeInt(d);
        out.writeString(e);
        out.writeStringList(f);
        out.writeTypedList(g);
        out.writeTypedList(h);
    }
}
