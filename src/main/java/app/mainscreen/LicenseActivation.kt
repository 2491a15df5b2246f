/*
 * Sends the key, device id and model to LicenseApi.activate on the IO dispatcher, then, back on
 * the caller's context, records valid and plan in the license preferences and refreshes the
 * license views. A valid result also stores the key and starts the activation flow at step -1. An
 * invalid one maps its error code to a string resource, which is shown both in licenseMessage and
 * as a long toast. Exceptions from the call are logged and rethrown, so nothing after it runs.
 */
package app.mainscreen

import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.widget.Toast
import app.license.LicenseApi
import com.melvonor.app.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Activates [licenseKey] for this device, stores the outcome in the license preferences
 * and updates [activity]'s views; on failure the reason is shown to the user.
 */
internal suspend fun activateLicense(licenseKey: String, activity: MainActivity) {
    licenseKey.take(4)
    activity.licenseRepo.deviceId()

    // Log any failure before it propagates.
    val result = try {
        val deviceId = activity.licenseRepo.deviceId()
        // A null Build.MODEL falls back to a fixed name.
        val model = Build.MODEL ?: "Android"
        withContext(Dispatchers.IO) {
            LicenseApi.activate(licenseKey, deviceId, model)
        }
    } catch (t: Throwable) {
        Log.e("StrongerMainActivity", "activate() threw", t)
        // Rethrowing leaves the preferences and views unchanged for this attempt.
        throw t
    }

    activity.binding.activateButton.setEnabled(true)

    (activity.licenseRepo.prefs as SharedPreferences).edit().putBoolean("valid", result.valid).apply()
    (activity.licenseRepo.prefs as SharedPreferences).edit().putString("plan", result.plan).apply()
    // The key is kept only when it is accepted; a rejected key leaves any stored license_key as it
    // was.
    if (result.valid) (activity.licenseRepo.prefs as SharedPreferences).edit().putString("license_key", licenseKey).apply()
    activity.updateLicenseViews()
    if (result.valid) {
        // All three fields are assigned before startActivationFlow is called.
        activity.licenseJustActivated = true
        activity.activationPending = true
        activity.activationStep = -1
        activity.startActivationFlow()
    }

    if (!result.valid) {
        // Any error not listed, including null, selects the generic message resource.
        val msgId = when (result.error) {
            "missing_key" -> 2131689533
            "device_limit" -> 2131689532
            "not_found" -> 2131689537
            "inactive" -> 2131689535
            "network_error" -> 2131689536
            else -> 2131689534
        }
        val msg = activity.getString(msgId)
        activity.binding.licenseMessage.setText(msg)
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }
}
