/*
 * Handles the results of two activity-result launches for MainActivity, chosen by the mode passed
 * at construction. Mode 0 starts the VPN when the result code is -1. Every other mode treats the
 * result as a screen-capture grant. On success with data, it starts LegacyScreenCaptureService in
 * the foreground with the code and the data as extras and schedules startCapture. Otherwise it
 * shows a refusal dialog.
 */
package app.mainscreen;

import dialog.DialogBuilder;

import alert.DialogParams;

import android.content.Intent;
import android.os.Build;

import com.melvonor.app.MainActivity;
import com.melvonor.app.R;
import com.melvonor.app.capture.LegacyScreenCaptureService;

import contextcompat.ServiceStarter;

import databinding.MainBinding;

import result.ResultCallback;
import result.ResultData;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityResultHandler implements ResultCallback {

    public final int mode;
    public final MainActivity activity;

    public ActivityResultHandler(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        ResultData outcome = (ResultData) result;
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                Intrinsics.checkNotNullParameter(outcome, "result");
                // -1 is Activity.RESULT_OK; any other code, such as a cancelled consent screen,
                // does nothing.
                if (outcome.resultCode == -1) {
                    mainActivity.startVpn();
                }
                return;
            default:
        }
        // Reached for every mode other than 0.
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(outcome, "result");
        if (outcome.resultCode == -1) {
            Intent data = outcome.data;
            if (data != null) {
                Intent intentPutExtra =
                        new Intent(mainActivity, LegacyScreenCaptureService.class)
                                .putExtra("result_code", outcome.resultCode)
                                .putExtra("result_data", data);
                // The service receives the grant only through the result_code and result_data
                // extras.
                ServiceStarter.startForeground(mainActivity, intentPutExtra);
                MainBinding mainBinding = mainActivity.binding;
                if (mainBinding != null) {
                    // A mode-1 DelayedAction runs mainActivity.startCapture() 500 ms after the
                    // service start request, through the root view's message queue.
                    mainBinding.root.postDelayed(new DelayedAction(1, mainActivity), 500);
                    return;
                } else {
                    // Reached only if binding was never assigned; the Kotlin intrinsic throws, so
                    // the following throw null never runs.
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
        }
        // Permission refused or no capture data: explain and offer a retry
        DialogBuilder builder = new DialogBuilder(mainActivity);
        DialogParams params = builder.params;
        params.title = params.context.getText(R.string.capture_refused_title);
        // The refusal message takes the device's Android release string as its format argument.
        params.message = mainActivity.getString(R.string.capture_refused_message, Build.VERSION.RELEASE);
        params.positiveButtonText = params.context.getText(R.string.dialog_ok);
        // With a null listener, OK only closes the dialog.
        params.positiveButtonListener = null;
        builder.create().show();
    }
}
