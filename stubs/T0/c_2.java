/*
 * Stand-in for androidx.emoji2's metadata load callback (served only as an AAR): x on success,
 * w on failure. g(Context) builds the font-request config from the device's emoji font provider
 * (a system content provider answering "androidx.content.action.LOAD_EMOJI_FONT"), or null when
 * the device has none.
 */
package T0;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import U.g_2;
import U.s_2;

public class c_2 {
    public volatile Object loaded;
    public volatile Throwable failure;

    public void x(Object metadata) {
        loaded = metadata;
    }

    public void w(Throwable throwable) {
        failure = throwable;
    }

    public static g_2 g(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new g_2(new s_2(context, provider));
            }
        }
        return null;
    }
}
