/* Stand-in for androidx.lifecycle's ViewModelProvider: only its Factory, create(Class). */
package androidx.lifecycle;

public final class ViewModelProvider {
    private ViewModelProvider() {
    }

    public interface Factory {
        ViewModel create(Class modelClass);
    }
}
