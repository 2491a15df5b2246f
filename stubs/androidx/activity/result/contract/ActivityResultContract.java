/*
 * Stand-in for androidx.activity's ActivityResultContract (served only as an AAR): only its
 * SynchronousResult, a result known without launching anything.
 */
package androidx.activity.result.contract;

public abstract class ActivityResultContract<I, O> {
    public static final class SynchronousResult<T> {
        public final T value;

        public SynchronousResult(T value) {
            this.value = value;
        }
    }
}
