/* Stand-in for an androidx.fragment saved state (served only as an AAR), read from a Parcel: its name. */
package Y;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class c_2 extends NamedState {
    public static final Parcelable.Creator<c_2> CREATOR = new ParcelCreator(2);

    public c_2(String name) {
        super(name);
    }

    public c_2(Parcel source) {
        super(source);
    }
}
