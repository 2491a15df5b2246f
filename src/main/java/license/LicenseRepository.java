/*
 * Reads licence state from the private "stronger_license" preferences and hands out a per-install
 * device id that is created on first request and stored in the same file.
 */
package license;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The licence preferences ("valid", "plan", "license_key") and this device's id. */
public final class LicenseRepository {
    /**
     * Held as Object, so every method casts it back to SharedPreferences before use.
     */
    public final Object prefs;

    public LicenseRepository(Context context) {
        // Mode 0 is MODE_PRIVATE: only this app can read the file.
        this.prefs = context.getSharedPreferences("stronger_license", 0);
    }

    public boolean isValid() {
        return ((SharedPreferences) prefs).getBoolean("valid", false);
    }

    /** A random id made once and kept with the licence. */
    public String deviceId() {
        SharedPreferences p = (SharedPreferences) prefs;
        String id = p.getString("device_id", null);
        // The first call creates and stores the id. apply writes in the background, but the new
        // value is returned at once and later calls read the same string.
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
