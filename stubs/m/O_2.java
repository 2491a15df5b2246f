/* Stand-in for an appcompat view saved state (served only as an AAR): the view's state and flag a. */
package m;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import R.ParcelCreator;

public class O_2 extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(14);
    public boolean a;

    public O_2(Parcelable superState) {
        super(superState);
    }

    public O_2(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte((byte) (a ? 1 : 0));
    }
}
