/*
 * Dialog button handler whose payload type depends on the mode. Mode 0 treats the payload as a
 * Kotlin Function0 and invokes it. Any other mode treats it as MainActivity and clears its
 * captureRequested and dialogPending flags.
 */
package app.mainscreen;

import android.content.DialogInterface;

import com.melvonor.app.MainActivity;

import kotlin.jvm.functions.Function0;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object payload;

    public DialogClickListener(int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                Function0 onContinue = (Function0) this.payload;
                onContinue.invoke();
                return;
            default:
        }
        // A payload of the wrong type for the mode fails here with a ClassCastException.
        MainActivity mainActivity = (MainActivity) this.payload;
        mainActivity.captureRequested = false;
        mainActivity.dialogPending = false;
    }
}
