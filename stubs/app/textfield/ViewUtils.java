/* Stand-in for androidx.core's receive-content owner of an input connection (served only as an AAR): its view. */
package app.textfield;

import android.view.View;

public class ViewUtils {
    public final Object view;

    public ViewUtils(View view) {
        this.view = view;
    }
}
