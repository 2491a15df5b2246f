/* Stand-in for an androidx.fragment saved state (served only as an AAR), read from a Parcel: its name. */
package Y;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class P_2 extends NamedState {
    public static final Parcelable.Creator<P_2> CREATOR = new ParcelCreator(5);

    public P_2(String name) {
        super(name);
    }

    public P_2(Parcel source) {
        super(source);
    }
}
