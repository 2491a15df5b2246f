/* Stand-in for androidx.versionedparcelable's ParcelImpl (served only as an AAR): one value it carries. */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class ParcelImpl implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(15);
    public final Object value;

    public ParcelImpl(Object value) {
        this.value = value;
    }

    /**
     * Reads here with readValue and writes below with writeValue, while the library uses
     * VersionedParcel's own format.
     */
    public ParcelImpl(Parcel source) {
        this.value = source.readValue(ParcelImpl.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(value);
    }
}
