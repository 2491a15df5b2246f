/*
 * One click-handler class serves four MainActivity actions, chosen by mode. Mode 0 activates the
 * license key typed into the input by launching a LicenseActivation coroutine in the lifecycle's
 * coroutine scope. Mode 1 marks capture as requested and starts it. Mode 2 asks for VPN consent or
 * starts the VPN directly. Any other mode marks the stored license invalid and refreshes the UI.
 * Every path that reads binding or licenseRepo throws if that property is still unassigned.
 */
package app.mainscreen;

import license.LicenseRepository;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.n_2;
import androidx.lifecycle.o_2;
import androidx.lifecycle.v_2;

import com.melvonor.app.MainActivity;
import com.melvonor.app.R;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import databinding.MainBinding;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.text.StringsKt;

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
                MainBinding mainBinding = mainActivity2.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Editable text = mainBinding.licenseInput.getText();
                // Null text becomes an empty string, and surrounding whitespace is trimmed, so a
                // key made only of spaces counts as missing.
                String strTrim = text != null ? StringsKt.trim((CharSequence) text.toString()).toString() : null;
                if (strTrim == null) {
                    strTrim = "";
                }
                if (!TextUtils.isEmpty(strTrim)) {
                    MainBinding mainBinding2 = mainActivity2.binding;
                    if (mainBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The button is disabled before the coroutine launches, so a further click
                    // cannot start a second activation from this button while it stays disabled.
                    mainBinding2.activateButton.setEnabled(false);
                    v_2 lifecycle = mainActivity2.d();
                    // Reuse the lifecycle's coroutine scope, or create and register one
                    o_2 scope;
                    // Reads the scope stored in the lifecycle's AtomicReference; if there is none,
                    // it builds one from a fresh Job on the immediate main dispatcher.
                    lookup:
                    while (true) {
                        AtomicReference atomicReference = lifecycle.a;
                        scope = (o_2) atomicReference.get();
                        if (scope != null) {
                            break;
                        }
                        CompletableJob job = JobKt.Job(null);
                        CoroutineContext scopeContext = job.plus(Dispatchers.getMain().getImmediate());
                        scope = new o_2(lifecycle, scopeContext);
                        // compareAndSet stores the new scope only while the slot is still empty,
                        // and only the thread that stores it launches n_2. If another thread
                        // stored a scope first, the inner loop ends and the outer loop reads back
                        // and uses that stored scope instead, so the lifecycle holds a single
                        // scope.
                        do {
                            if (atomicReference.compareAndSet(null, scope)) {
                                BuildersKt.launch(scope, Dispatchers.getMain().getImmediate(), CoroutineStart.DEFAULT, new n_2(scope, null));
                                break lookup;
                            }
                        } while (atomicReference.get() == null);
                    }
                    // EmptyCoroutineContext adds nothing, so the activation inherits the scope's
                    // Job and immediate main dispatcher, and it receives the trimmed key.
                    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LicenseActivation(strTrim, mainActivity2, null));
                    return;
                }
                MainBinding mainBinding3 = mainActivity2.binding;
                if (mainBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // For an empty key, only the missing-key message is shown; no coroutine starts and
                // the button stays enabled.
                String string = mainActivity2.getString(R.string.license_error_missing_key);
                mainBinding3.statusText.setText(string);
                return;
            case 1:
                MainActivity mainActivity3 = this.activity;
                mainActivity3.captureRequested = true;
                // pendingResultCode is reset to -1 before startCapture runs.
                mainActivity3.pendingResultCode = -1;
                mainActivity3.startCapture();
                return;
            case 2:
                MainActivity mainActivity4 = this.activity;
                // VpnService.prepare returns an Intent while the user still has to grant VPN
                // consent, and null once consent exists, in which case the VPN starts at once.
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
        LicenseRepository licenseRepository = mainActivity5.licenseRepo;
        if (licenseRepository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("licenseRepo");
            throw null;
        }
        ((SharedPreferences) licenseRepository.prefs)
                .edit()
                .putBoolean("valid", false)
                .apply();
        MainBinding mainBinding4 = mainActivity5.binding;
        if (mainBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        String string2 = mainActivity5.getString(R.string.license_cleared);
        mainBinding4.statusText.setText(string2);
        // refreshUi runs after the status text is set.
        mainActivity5.refreshUi();
    }
}
