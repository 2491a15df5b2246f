/* Stand-in for a recyclerview layout saved state (served only as an AAR): a, b and flag c. */
package g0;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class u_2 implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(11);
    public int a;
    public int b;
    public boolean c;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(a);
        out.writeInt(b);
        out.writeInt(c ? 1 : 0);
    }
}
