/* Stand-in for androidx.emoji2's background loader (served only as an AAR): b is its Context. */
package C0;

import android.content.Context;

public class d {
    public final Object b;

    public d(Context context) {
        this.b = context;
    }
}
