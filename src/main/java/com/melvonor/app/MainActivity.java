/*
 * Wires the screen's buttons and the sensitivity bar to helper objects chosen by a mode number,
 * and routes activity results through resultRegistry by request code. refreshUi rebuilds every
 * label and enabled state from the services' static flags and the licence store. It runs on
 * creation, on resume and after the actions below. The state fields carry the activation and
 * capture flow from one of these callbacks to the next.
 */
package com.melvonor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.lifecycle.S_2;
import androidx.lifecycle.v_2;

import app.mainscreen.ActivityResultHandler;
import app.mainscreen.DelayedAction;
import app.mainscreen.DialogClickListener;
import app.mainscreen.MainClickListener;
import app.mainscreen.PermissionSettingsAction;
import app.mainscreen.SensitivitySeekListener;
import app.mainscreen.VpnStateSupplier;
import app.ml.ContentClassifier;

import com.melvonor.app.accessibility.StrongerAccessibilityService;
import com.melvonor.app.capture.LegacyScreenCaptureService;
import com.melvonor.app.vpn.StrongerVpnService;

import contextcompat.ServiceStarter;

import databinding.MainBinding;

import license.LicenseRepository;

/**
 * The setup screen: the licence, the setup steps (overlay permission, screen capture, the
 * accessibility service, battery, MIUI autostart), the DNS filter and the sensitivity bar. The
 * protection's controls work only with a valid licence.
 */
public final class MainActivity extends Activity implements S_2 {
    public static final int REQUEST_VPN = 1;
    public static final int REQUEST_CAPTURE = 2;

    public MainBinding binding;
    public LicenseRepository licenseRepo;
    /**
     * Both launchers carry the request code that onActivityResult later passes to resultRegistry,
     * which picks the handler registered for it in onCreate.
     */
    public final ActivityResultRegistry resultRegistry = new ActivityResultRegistry();
    public final ActivityResultLauncher vpnPermissionLauncher = new ActivityResultLauncher(this, REQUEST_VPN);
    public final ActivityResultLauncher screenCaptureLauncher = new ActivityResultLauncher(this, REQUEST_CAPTURE);
    public final v_2 lifecycle = new v_2();

    public boolean captureRequested;
    public boolean dialogPending;
    public int pendingResultCode = -1;
    public boolean licenseJustActivated;
    public boolean activationPending;
    /**
     * Starts at -1, so the first startActivationFlow call moves it to 0 and shows the dialog;
     * later calls only refresh.
     */
    public int activationStep = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        licenseRepo = new LicenseRepository(this);
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        resultRegistry.register(REQUEST_VPN, new ActivityResultHandler(0, this));
        resultRegistry.register(REQUEST_CAPTURE, new ActivityResultHandler(1, this));

        binding.activateButton.setOnClickListener(new MainClickListener(0, this));
        binding.captureButton.setOnClickListener(new MainClickListener(1, this));
        binding.vpnButton.setOnClickListener(new MainClickListener(2, this));
        binding.clearLicenseButton.setOnClickListener(new MainClickListener(3, this));
        binding.overlayStep.setOnClickListener(v -> new PermissionSettingsAction(0, this).invoke());
        binding.captureStep.setOnClickListener(v -> new PermissionSettingsAction(1, this).invoke());
        binding.accessibilityStep.setOnClickListener(v -> new PermissionSettingsAction(2, this).invoke());
        binding.batteryStep.setOnClickListener(v -> new PermissionSettingsAction(3, this).invoke());
        binding.autostartStep.setOnClickListener(v -> new PermissionSettingsAction(5, this).invoke());

        // The bar holds the three presets; it starts at the one nearest the stored sensitivity.
        int stored = getSharedPreferences("stronger_settings", 0).getInt("sensitivity", 45);
        int position = 0;
        for (int i = 1; i < ContentClassifier.levels.length; i++) {
            if (Math.abs(ContentClassifier.levels[i] - stored) < Math.abs(ContentClassifier.levels[position] - stored)) {
                position = i;
            }
        }
        binding.sensitivityBar.setOnSeekBarChangeListener(new SensitivitySeekListener(this));
        // Set after the listener is attached, so a change of progress here also reaches
        // SensitivitySeekListener.
        binding.sensitivityBar.setProgress(position);
        updateSensitivityLabel(position);
        refreshUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the registry after the base call, so the handlers registered in
        // onCreate receive it.
        resultRegistry.dispatchResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        lifecycle.destroy();
        super.onDestroy();
    }

    @Override
    public v_2 d() {
        return lifecycle;
    }

    public void startVpn() {
        ServiceStarter.startForeground(this, new Intent(this, StrongerVpnService.class));
        // After 500 ms, DelayedAction mode 0 refreshes the screen, once the service has started.
        binding.root.postDelayed(new DelayedAction(0, this), 500);
    }

    /** Asks for screen-capture consent unless the capture service already holds it. */
    public void startCapture() {
        // The service sets instance only once its projection is running. A non-null value
        // therefore means consent is already in effect, and no new prompt is needed.
        if (LegacyScreenCaptureService.instance != null) {
            captureRequested = false;
            refreshUi();
            return;
        }
        MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
        // The consent result comes back through onActivityResult with REQUEST_CAPTURE.
        screenCaptureLauncher.launch(manager.createScreenCaptureIntent());
    }

    public void refreshUi() {
        updateLicenseViews();
        step(binding.overlayStep, R.string.step_overlay, Settings.canDrawOverlays(this));
        // From API 30 on, the step always shows as done; below that, only while the legacy capture
        // service holds a projection.
        step(binding.captureStep, R.string.step_capture,
                Build.VERSION.SDK_INT >= 30 || LegacyScreenCaptureService.instance != null);
        step(binding.accessibilityStep, R.string.step_accessibility, StrongerAccessibilityService.isRunning);
        binding.vpnButton.setText(StrongerVpnService.running ? R.string.vpn_running : R.string.start_vpn);
    }

    private void step(Button button, int label, boolean done) {
        // Finished steps use the step_done format with the step's own label inserted.
        button.setText(done ? getString(R.string.step_done, getString(label)) : getString(label));
    }

    public void updateLicenseViews() {
        SharedPreferences prefs = (SharedPreferences) licenseRepo.prefs;
        boolean valid = licenseRepo.isValid();
        // Without a valid licence, the VPN button, the capture button and the bar below are also
        // disabled.
        binding.licenseMessage.setText(valid ? getString(R.string.license_active, prefs.getString("plan", "")) : getString(R.string.license_missing));
        binding.vpnButton.setEnabled(valid);
        binding.captureButton.setEnabled(valid);
        binding.sensitivityBar.setEnabled(valid);
    }

    public void updateSensitivityLabel(int position) {
        // The position is clamped to 0..2 before the presets are indexed. 1 gives 45 and a cut-off
        // of 0.55; a stray 5 is treated as 2, giving 75 and 0.25.
        int sensitivity = ContentClassifier.levels[Math.max(0, Math.min(position, 2))];
        binding.sensitivityLabel.setText(getString(R.string.sensitivity_label, sensitivity,
                ContentClassifier.computeThreshold(sensitivity)));
    }

    public void openBatterySettings() {
        try {
            // If no activity handles the per-package request, startActivity throws and the general
            // battery settings open instead.
            startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName())));
        } catch (Exception e) {
            startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }

    /**
     * After a valid activation: the next setup step. The first asks before the VPN consent; the
     * dialog's Continue starts the VPN, Later leaves it.
     */
    public void startActivationFlow() {
        activationPending = false;
        activationStep++;
        // Only step 0 has a dialog; any later step just refreshes the screen.
        if (activationStep == 0) {
            dialogPending = true;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.vpn_dialog_title)
                    .setMessage(R.string.vpn_dialog_message)
                    .setPositiveButton(R.string.vpn_dialog_continue, new DialogClickListener(0, new VpnStateSupplier(this, 0)))
                    .setNegativeButton(R.string.vpn_dialog_later, new DialogClickListener(1, this))
                    .show();
        }
        refreshUi();
    }
}
