package app.mainscreen;

import com.melvonor.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 refreshes the UI. Any other mode starts capture, posted with a delay by
 * ActivityResultHandler.
 */
public final class DelayedAction implements Runnable {

    public final MainActivity activity;
    public final int mode;

    public DelayedAction(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                int state = MainActivity.STATE_NONE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.refreshUi();
                return;
            default:
        }
        MainActivity mainActivity2 = this.activity;
        int state2 = MainActivity.STATE_NONE;
        Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
        mainActivity2.startCapture();
    }
}
