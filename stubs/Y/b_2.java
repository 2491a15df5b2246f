/* Stand-in for an androidx.fragment saved state (served only as an AAR), read from a Parcel: its name. */
package Y;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class b_2 implements Parcelable {
    public static final Parcelable.Creator<b_2> CREATOR = new ParcelCreator(1);
    public final String name;

    public b_2(String name) {
        this.name = name;
    }

    public b_2(Parcel source) {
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
