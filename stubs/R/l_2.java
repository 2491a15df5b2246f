/* Stand-in for an androidx view saved state (served only as an AAR): the view's state and int a. */
package R;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class l_2 extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(0);
    public int a;

    public l_2(Parcelable superState) {
        super(superState);
    }

    public l_2(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(a);
    }
}
