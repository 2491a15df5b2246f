/*
 * Stand-in for androidx.activity's ActivityResultLauncher (served only as an AAR): launches an
 * Intent for a result under its request code; the activity hands the result to the registry.
 */
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

public class ActivityResultLauncher {
    public final Activity activity;
    public final int requestCode;

    public ActivityResultLauncher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void launch(Intent intent) {
        activity.startActivityForResult(intent, requestCode);
    }
}
