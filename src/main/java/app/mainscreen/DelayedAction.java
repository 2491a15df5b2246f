/*
 * Runnable that runs a MainActivity step later: mode 0 refreshes the UI, and any other mode starts
 * capture.
 */
package app.mainscreen;

import com.melvonor.app.MainActivity;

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
                mainActivity.refreshUi();
                return;
            default:
        }
        // Mode 1 ends up here; ActivityResultHandler posts it after it asks for the capture
        // service to start.
        MainActivity mainActivity2 = this.activity;
        mainActivity2.startCapture();
    }
}
