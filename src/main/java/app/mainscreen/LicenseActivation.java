/*
 * Wraps one licence activation as a two-argument Kotlin lambda. It keeps the key and the activity,
 * and when invoked it ignores the scope. It hands both, with the given continuation, to
 * activateLicense and returns whatever that returns.
 */
package app.mainscreen;

import com.melvonor.app.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/** The coroutine block that MainClickListener launches: runs activateLicense for the key. */
public final class LicenseActivation extends Lambda implements Function2 {
    public final String licenseKey;
    public final MainActivity activity;

    public LicenseActivation(String licenseKey, MainActivity activity, Continuation completion) {
        super(2);
        this.licenseKey = licenseKey;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return LicenseActivationKt.activateLicense(licenseKey, activity, (Continuation) continuation);
    }
}
