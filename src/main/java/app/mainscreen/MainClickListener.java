package app.mainscreen;

import license.LicenseRepository;

import text.StringExtensions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.n_2;
import androidx.lifecycle.o_2;
import androidx.lifecycle.v_2;

import coroutinecontext.ExecutionContext;

import coroutinectx.ContextOps;

import com.melvonor.app.MainActivity;

import coroutines.DispatcherHolder;
import coroutines.Launcher;
import coroutines.RootJob;

import databinding.MainBinding;

import dispatch.MainDispatcherHolder;

import java.util.concurrent.atomic.AtomicReference;

import runtime.Checks;

import scheduling.SchedulerDispatcher;

/**
 * Mode 0 activates a license, 1 requests capture, 2 starts the VPN, and any other mode clears the
 * stored license.
 */
public final class MainClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int mode;

    public MainClickListener(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity2 = this.activity;
                int state = MainActivity.STATE_NONE;
                Checks.checkParameterNotNull(mainActivity2, "this$0");
                MainBinding mainBinding = mainActivity2.binding;
                if (mainBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                Editable text = mainBinding.licenseInput.getText();
                // Surrounding whitespace is dropped, and missing text counts as empty.
                String strTrim = text != null ? StringExtensions.trim(text.toString()).toString() : null;
                if (strTrim == null) {
                    strTrim = "";
                }
                // Empty input only shows a status message; no activation is launched.
                if (!TextUtils.isEmpty(strTrim)) {
                    MainBinding mainBinding2 = mainActivity2.binding;
                    if (mainBinding2 == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    // Disabled before the work is launched so repeated taps during activation do
                    // not launch it again.
                    mainBinding2.activateButton.setEnabled(false);
                    v_2 lifecycle = mainActivity2.d();
                    Checks.checkParameterNotNull(lifecycle, "<this>");
                    // Reuse the lifecycle's coroutine scope, or create and register one
                    o_2 o_2Var;
                    lookup:
                    while (true) {
                        AtomicReference atomicReference = lifecycle.a;
                        o_2Var = (o_2) atomicReference.get();
                        if (o_2Var != null) {
                            break;
                        }
                        // The scope context is a fresh root job on the immediate main dispatcher.
                        RootJob job = new RootJob(null);
                        SchedulerDispatcher defaultDispatcher = DispatcherHolder.defaultDispatcher;
                        ExecutionContext scopeContext = ContextOps.plus(job, MainDispatcherHolder.main.immediate);
                        o_2Var = new o_2(lifecycle, scopeContext);
                        // Only the thread whose compareAndSet succeeds registers the scope and
                        // launches n_2. A thread that loses re-reads the reference and uses the
                        // winner's scope.
                        do {
                            if (atomicReference.compareAndSet(null, o_2Var)) {
                                SchedulerDispatcher defaultDispatcher2 = DispatcherHolder.defaultDispatcher;
                                Launcher.launch(o_2Var, MainDispatcherHolder.main.immediate, new n_2(o_2Var, null), 2);
                                break lookup;
                            }
                        } while (atomicReference.get() == null);
                    }
                    // Activation runs in the lifecycle scope with the trimmed key.
                    Launcher.launch(o_2Var, null, new LicenseActivation(strTrim, mainActivity2, null), 3);
                    return;
                }
                MainBinding mainBinding3 = mainActivity2.binding;
                if (mainBinding3 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                String string = mainActivity2.getString(2131689533);
                mainBinding3.statusText.setText(string);
                return;
            case 1:
                MainActivity mainActivity3 = this.activity;
                int state1 = MainActivity.STATE_NONE;
                Checks.checkParameterNotNull(mainActivity3, "this$0");
                // The flag is set and pendingResultCode is reset to -1 before capture starts.
                mainActivity3.captureRequested = true;
                mainActivity3.pendingResultCode = -1;
                mainActivity3.startCapture();
                return;
            case 2:
                MainActivity mainActivity4 = this.activity;
                int state2 = MainActivity.STATE_NONE;
                Checks.checkParameterNotNull(mainActivity4, "this$0");
                // prepare returns null when consent is already granted, so the VPN starts
                // directly. Otherwise the consent screen is launched.
                Intent intentPrepare = VpnService.prepare(mainActivity4);
                if (intentPrepare != null) {
                    mainActivity4.vpnPermissionLauncher.launch(intentPrepare);
                    return;
                } else {
                    mainActivity4.startVpn();
                    return;
                }
            default:
        }
        MainActivity mainActivity5 = this.activity;
        int state3 = MainActivity.STATE_NONE;
        Checks.checkParameterNotNull(mainActivity5, "this$0");
        LicenseRepository licenseRepository = mainActivity5.licenseRepo;
        if (licenseRepository == null) {
            Checks.throwUninitialized("licenseRepo");
            throw null;
        }
        ((SharedPreferences) licenseRepository.prefs)
                .edit()
                .putBoolean("valid", false)
                .apply();
        MainBinding mainBinding4 = mainActivity5.binding;
        if (mainBinding4 == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        String string2 = mainActivity5.getString(2131689685);
        mainBinding4.statusText.setText(string2);
        mainActivity5.refreshUi();
    }
}
