/* Stand-in for androidx.fragment's launched-fragment info (served only as an AAR): who a, request code b. */
package Y;

import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class H_2 implements Parcelable {
    public static final Parcelable.Creator<H_2> CREATOR = new ParcelCreator(3);
    public String a;
    public int b;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(a);
        out.writeInt(b);
    }
}
