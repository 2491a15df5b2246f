/* Stand-in for an androidx.fragment saved state (served only as an AAR), read from a Parcel: its name. */
package Y;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class c_2 implements Parcelable {
    public static final Parcelable.Creator<c_2> CREATOR = new ParcelCreator(2);
    public final String name;

    public c_2(String name) {
        this.name = name;
    }

    public c_2(Parcel source) {
        this.name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
    }
}
