/*
 * A stateless Function0 singleton, shared through INSTANCE, whose invoke always returns Kotlin's
 * Unit.
 */
package app.lambdas;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The supplier of AnalyzeScreenLambda kind 1: gives the unit value. */
public final class DefaultSupplier implements Function0 {
    public static final DefaultSupplier INSTANCE = new DefaultSupplier();

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
