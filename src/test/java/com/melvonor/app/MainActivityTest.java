/*
 * Drives the main activity through Robolectric: licence display and activation, starting the DNS
 * filter's VPN with and without consent, screen capture consent, the sensitivity slider, and the
 * setup steps that open system screens. Licence and sensitivity state live in two
 * shared-preference files, which tests write before starting and read afterwards. Started services
 * and activities are read from shadow queues, and delayed work runs only when the main looper is
 * idled. One test changes the classifier's static threshold, so tearDown restores it after every
 * test.
 */
package com.melvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;

import app.ml.ContentClassifier;

import com.melvonor.app.capture.LegacyScreenCaptureService;
import com.melvonor.app.vpn.StrongerVpnService;
import com.melvonor.app.vpn.TunHost;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // ContentClassifier.threshold is static and carries over between tests. Resetting it from
        // sensitivity 45 keeps each test's starting state independent of run order.
        ContentClassifier.threshold = ContentClassifier.computeThreshold(45);
    }

    private MainActivity start() {
        // setup runs create, start and resume, so the screen is fully bound before a test reads
        // it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SharedPreferences licence() {
        return context.getSharedPreferences("stronger_license", 0);
    }

    private Intent nextService() {
        // Takes the oldest started service not yet read, or null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void startShowsLicenceStateSetupStepsAndStoredSensitivity() {
        // A stored 75 shows as bar position 2 with cut 0.25. With 25 at position 0 in a later
        // test, each position step is 25 points, and the cut is 1 minus the percentage over 100.
        context.getSharedPreferences("stronger_settings", 0).edit().putInt("sensitivity", 75).commit();
        MainActivity activity = start();
        assertEquals("Sin licencia activa: actívala para usar la protección.", activity.binding.licenseMessage.getText().toString());
        assertEquals("Permitir mostrar sobre otras apps", activity.binding.overlayStep.getText().toString());
        assertEquals("Activar el servicio de accesibilidad", activity.binding.accessibilityStep.getText().toString());
        // Without a valid licence the VPN button stays disabled.
        assertFalse(activity.binding.vpnButton.isEnabled());
        assertEquals(2, activity.binding.sensitivityBar.getProgress());
        assertEquals("Sensibilidad 75% (corte 0.25)", activity.binding.sensitivityLabel.getText().toString());
    }

    @Test
    public void licenceServerRefusalIsStoredAndShown() throws Exception {
        MainActivity activity = start();
        // The key is entered with spaces around it, and activation completes off the main thread.
        activity.binding.licenseInput.setText("  ABCD-1234  ");
        activity.binding.activateButton.performClick();
        // Polls up to 100 times at 20 ms, about two seconds, and idles the main looper each time
        // so a posted result reaches the UI. The loop stops as soon as a valid flag has been
        // stored.
        for (int i = 0; i < 100 && !licence().contains("valid"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.binding.activateButton.isEnabled());
        // The refusal is stored as valid false with no key kept, and the same server message goes
        // to both the licence label and a toast.
        assertFalse(licence().getBoolean("valid", true));
        assertNull(licence().getString("license_key", null));
        assertEquals("Clave de licencia no encontrada.", activity.binding.licenseMessage.getText().toString());
        assertEquals("Clave de licencia no encontrada.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.binding.vpnButton.isEnabled());
    }

    @Test
    public void emptyKeyOnlyShowsTheMissingKeyMessage() {
        MainActivity activity = start();
        // A blank key never reaches storage: nothing is written and only the status text changes.
        activity.binding.licenseInput.setText("   ");
        activity.binding.activateButton.performClick();
        assertEquals("Escribe una clave de licencia.", activity.binding.statusText.getText().toString());
        assertTrue(activity.binding.activateButton.isEnabled());
        assertFalse(licence().contains("valid"));
    }

    @Test
    public void clearingTheLicenceStoresItInvalid() {
        // Preloading valid true with a plan makes the started screen show an active licence with
        // that plan name.
        licence().edit().putBoolean("valid", true).putString("plan", "anual").commit();
        MainActivity activity = start();
        assertEquals("Licencia activa (anual)", activity.binding.licenseMessage.getText().toString());
        activity.binding.clearLicenseButton.performClick();
        assertFalse(licence().getBoolean("valid", true));
        assertEquals("Licencia eliminada.", activity.binding.statusText.getText().toString());
        assertEquals("Sin licencia activa: actívala para usar la protección.", activity.binding.licenseMessage.getText().toString());
        assertFalse(activity.binding.vpnButton.isEnabled());
    }

    @Test
    @Config(shadows = {TunHost.class, TunHost.BuilderHost.class})
    public void vpnStartsWithConsentOrAfterTheConsentScreen() throws Exception {
        licence().edit().putBoolean("valid", true).commit();
        MainActivity activity = start();
        // A null prepare result means consent is already held, so the click starts the service
        // directly.
        ShadowVpnService.setPrepareResult(null);
        activity.binding.vpnButton.performClick();
        Intent started = nextService();
        assertEquals(new ComponentName(activity, StrongerVpnService.class), started.getComponent());
        // The button follows the service once it has started and the refresh's delay has passed.
        ServiceController<StrongerVpnService> vpn = Robolectric.buildService(StrongerVpnService.class, started).create().startCommand(0, 1);
        // Idling 500 ms runs the activity's delayed refresh, after which the button text reflects
        // the running service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Filtro DNS activo", activity.binding.vpnButton.getText().toString());
        vpn.destroy();
        TunHost.BuilderHost.tun[1].close();

        Intent consent = new Intent("android.net.vpn.CONSENT");
        // A non-null prepare result is the consent intent. The click launches it for a result
        // instead of starting the service, and only RESULT_OK from it starts the service.
        ShadowVpnService.setPrepareResult(consent);
        activity.binding.vpnButton.performClick();
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.CONSENT", launched.getAction());
        assertNull(nextService());
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, null);
        assertEquals(new ComponentName(activity, StrongerVpnService.class), nextService().getComponent());
    }

    @Test
    public void captureConsentStartsTheCaptureServiceOrExplainsARefusal() {
        MainActivity activity = start();
        // captureRequested is set as soon as the consent request goes out.
        activity.binding.captureButton.performClick();
        assertTrue(activity.captureRequested);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent("granted"));
        Intent started = nextService();
        assertEquals(new ComponentName(activity, LegacyScreenCaptureService.class), started.getComponent());
        // The consent's result code and data intent reach the capture service as the extras
        // result_code and result_data.
        assertEquals(Activity.RESULT_OK, started.getIntExtra("result_code", 0));
        assertEquals("granted", ((Intent) started.getParcelableExtra("result_data")).getAction());
        // startCapture 500 ms later: the service holds no projection here, so consent is asked again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);

        // A cancelled result opens a dialog whose message names the running Android release.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Captura de pantalla denegada", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Android " + Build.VERSION.RELEASE));
    }

    @Test
    public void sensitivityLabelFollowsTheBarAndReleaseStoresThePreset() {
        MainActivity activity = start();
        SeekBar bar = activity.binding.sensitivityBar;
        // Moving the bar updates the label at once but stores nothing. Only releasing the touch
        // writes the percentage and sets the classifier threshold, here 25 and 0.75.
        bar.setProgress(0);
        assertEquals("Sensibilidad 25% (corte 0.75)", activity.binding.sensitivityLabel.getText().toString());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(25, context.getSharedPreferences("stronger_settings", 0).getInt("sensitivity", 0));
        assertEquals(0.75f, ContentClassifier.threshold, 1e-6f);
    }

    @Test
    public void setupStepsOpenTheirSystemScreens() {
        MainActivity activity = start();
        activity.binding.overlayStep.performClick();
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay permission screen is opened for this app's own package URI.
        assertEquals("package:com.melvonor.app", overlay.getDataString());

        activity.binding.captureStep.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);

        // Marking the app's accessibility service as enabled makes the step show an
        // already-enabled toast, and it still opens the details screen.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.melvonor.app/com.melvonor.app.accessibility.StrongerAccessibilityService");
        activity.binding.accessibilityStep.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("El servicio de accesibilidad está activado"));
        assertEquals("android.settings.ACCESSIBILITY_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        activity.binding.batteryStep.performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // No MIUI on this device: the autostart step falls back to the battery settings.
        Intent battery = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, android.net.Uri.parse("package:com.melvonor.app"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "Battery";
        // With activity checks on, a start that no activity resolves throws. Registering a
        // resolver for the battery intent keeps the fallback launch resolvable.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(battery, info);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.binding.autostartStep.performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
