/*
 * Stand-in for androidx.lifecycle's Lifecycle (served only as an AAR): a holds its coroutine scope
 * (o_2) once made; destroy() marks it destroyed and cancels the scopes registered with it.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.JobKt;

public class v_2 {
    public final AtomicReference<Object> a = new AtomicReference<>();
    public boolean destroyed;
    final List<o_2> scopes = new ArrayList<>();

    public void destroy() {
        destroyed = true;
        for (o_2 scope : scopes) {
            JobKt.cancel(scope.getCoroutineContext(), null);
        }
        scopes.clear();
    }
}
