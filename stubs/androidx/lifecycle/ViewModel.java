/* Stand-in for androidx.lifecycle's ViewModel (the served desktop artifact has another shape). */
package androidx.lifecycle;

public abstract class ViewModel {
}
