/*
 * Kotlin function object that converts any non-null CharSequence to a String, shared through the
 * single INSTANCE.
 */
package app.accessibility.task;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CharSequenceToStringLambda extends Lambda implements Function1 {

    public static final CharSequenceToStringLambda INSTANCE = new CharSequenceToStringLambda(1);

    public CharSequenceToStringLambda(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object obj) {
        CharSequence charSequence = (CharSequence) obj;
        // A null argument is rejected by the Kotlin null check before toString is reached.
        Intrinsics.checkNotNullParameter(charSequence, "it");
        return charSequence.toString();
    }
}
