/* Stand-in for androidx.lifecycle's LifecycleOwner (served only as an AAR): d() is its lifecycle. */
package androidx.lifecycle;

public interface S_2 {
    v_2 d();
}
