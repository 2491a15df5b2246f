/* Stand-in for an androidx.fragment saved state (served only as an AAR), read from a Parcel: its name. */
package Y;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class b_2 extends NamedState {
    public static final Parcelable.Creator<b_2> CREATOR = new ParcelCreator(1);

    public b_2(String name) {
        super(name);
    }

    public b_2(Parcel source) {
        super(source);
    }
}
