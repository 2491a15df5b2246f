/*
 * Stand-in for androidx.emoji2's font-request metadata loader (served only as an AAR): on its
 * executor f (set under lock d) it reaches the emoji font provider and reports the provider's
 * details as loaded, or the failure.
 */
package U;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ProviderInfo;

import java.util.concurrent.Executor;

public class s_2 implements j_2 {
    public final Object d = new Object();
    public Executor f;
    public final Context context;
    public final ProviderInfo provider;

    public s_2(Context context, ProviderInfo provider) {
        this.context = context;
        this.provider = provider;
    }

    @Override
    public void n(m_2 callback) {
        Executor executor;
        synchronized (d) {
            executor = f;
        }
        executor.execute(() -> {
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(provider.authority);
            if (client == null) {
                callback.failed(new RuntimeException("Emoji font provider " + provider.authority + " is not reachable."));
            } else {
                client.close();
                callback.loaded(provider);
            }
        });
    }
}
