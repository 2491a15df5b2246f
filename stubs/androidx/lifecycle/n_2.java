/*
 * Stand-in for androidx.lifecycle's scope registration block (served only as an AAR): run as a
 * coroutine, it registers the scope with its lifecycle, or cancels it when the lifecycle has ended.
 */
package androidx.lifecycle;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.JobKt;

public class n_2 extends Lambda implements Function2 {
    public final o_2 scope;

    public n_2(o_2 scope, Continuation completion) {
        super(2);
        this.scope = scope;
    }

    @Override
    public Object invoke(Object coroutineScope, Object continuation) {
        if (scope.lifecycle.destroyed) {
            JobKt.cancel(scope.getCoroutineContext(), null);
        } else {
            scope.lifecycle.scopes.add(scope);
        }
        return Unit.INSTANCE;
    }
}
