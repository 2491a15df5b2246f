/*
 * Maps a numeric setup step to the system screen where the user grants it. Step 0 opens the
 * overlay permission for this package, 1 requests screen capture through screenCaptureLauncher, 2
 * opens accessibility settings, and 3 and 5 open battery or autostart settings. Step 2 first shows
 * a toast when the service is listed as enabled but not running, then tries the per-service
 * details page and falls back to the general accessibility list. Any other id, including 4, does
 * nothing.
 */
package app.mainscreen

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import com.melvonor.app.MainActivity
import com.melvonor.app.R
import com.melvonor.app.accessibility.StrongerAccessibilityService

/**
 * Opens the system screen that belongs to the setup step [actionId] of [activity].
 */
internal class PermissionSettingsAction(
    private val actionId: Int,
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        when (actionId) {
            0 -> activity.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}")),
            )
            1 -> {
                val mgr = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                // The consent dialog's result arrives through screenCaptureLauncher's callback,
                // not here.
                activity.screenCaptureLauncher.launch(mgr.createScreenCaptureIntent())
            }
            2 -> {
                // The flattened package/class form is what the secure setting lists and what the
                // extras below carry.
                val serviceFlat = ComponentName(activity, StrongerAccessibilityService::class.java).flattenToString()
                val enabledServices = Settings.Secure.getString(
                    activity.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                ) ?: ""
                // Matches on the package prefix only and ignores case, so any service of this
                // package counts. A missing setting reads as empty and never matches.
                val ours = "${activity.packageName}/"
                if (enabledServices.contains(ours, ignoreCase = true) && !StrongerAccessibilityService.isRunning) {
                    Toast.makeText(activity, R.string.a11y_registered_not_running, Toast.LENGTH_LONG).show()
                }

                // The details action is tried only on API 33 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        activity.startActivity(
                            Intent("android.settings.ACCESSIBILITY_DETAILS_SETTINGS")
                                .putExtra(Intent.EXTRA_COMPONENT_NAME, serviceFlat),
                        )
                        // Returns only when the details screen started; any exception falls
                        // through to the general list.
                        return
                    } catch (e: Exception) {
                    }
                }

                // The same component string goes both directly into the intent and into a nested
                // bundle under the show-args key.
                val fragmentArgs = Bundle().apply {
                    putString(":settings:fragment_args_key", serviceFlat)
                }
                activity.startActivity(
                    Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                        .putExtra(":settings:fragment_args_key", serviceFlat)
                        .putExtra(":settings:show_fragment_args", fragmentArgs),
                )
            }
            3 -> {
                activity.openBatterySettings()
            }
            5 -> {
                // startActivity throws when no activity matches this explicit component, for
                // example on devices without that vendor screen; the catch then opens battery
                // settings.
                try {
                    activity.startActivity(
                        Intent().setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity",
                        ),
                    )
                } catch (e: Exception) {
                    // MIUI screen not present on this device
                    activity.openBatterySettings()
                }
            }
        }
    }
}
