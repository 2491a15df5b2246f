/* The shape that the androidx.fragment state stand-ins b_2, c_2 and P_2 share: one name, parcelled. */
package Y;

import android.os.Parcel;
import android.os.Parcelable;

abstract class NamedState implements Parcelable {
    public final String name;

    NamedState(String name) {
        this.name = name;
    }

    NamedState(Parcel source) {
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
