/*
 * Stand-in for androidx.lifecycle's LifecycleCoroutineScope (served only as an AAR): a coroutine
 * scope tied to a lifecycle (v_2); n_2 registers it, so that the lifecycle's end cancels it.
 */
package androidx.lifecycle;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public class o_2 implements CoroutineScope {
    public final v_2 lifecycle;
    public final CoroutineContext context;

    public o_2(v_2 lifecycle, CoroutineContext context) {
        this.lifecycle = lifecycle;
        this.context = context;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }
}
