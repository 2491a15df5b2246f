/* Stand-in for appcompat's AlertDialog.Builder (served only as an AAR), on the platform dialog. */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import alert.DialogParams;

public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public AlertDialog create() {
        DialogParams p = params;
        // Only title, message and positive button carry over, unlike appcompat's full builder.
        return new AlertDialog.Builder(p.context)
                .setTitle(p.title)
                .setMessage(p.message)
                .setPositiveButton(p.positiveButtonText, p.positiveButtonListener)
                .create();
    }
}
