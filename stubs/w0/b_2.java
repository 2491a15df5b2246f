/* Stand-in for an androidx view saved state (served only as an AAR): the view's state and Integer a. */
package w0;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import R.ParcelCreator;

public class b_2 extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(16);
    public Integer a;

    public b_2(Parcelable superState) {
        super(superState);
    }

    public b_2(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(a);
    }
}
