/* Stand-in for androidx.activity's ActivityResult as a Parcelable (served only as an AAR). */
package c;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import R.ParcelCreator;

public class a_2 implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(6);
    public final Intent intent;
    public final int resultCode;

    public a_2(Intent intent, int resultCode) {
        this.intent = intent;
        this.resultCode = resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(resultCode);
        out.writeInt(intent == null ? 0 : 1);
        if (intent != null) {
            intent.writeToParcel(out, flags);
        }
    }
}
