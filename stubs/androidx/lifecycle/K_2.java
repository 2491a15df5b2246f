/* Stand-in for an androidx.lifecycle helper (served only as an AAR): g gives the owner's lifecycle. */
package androidx.lifecycle;

public final class K_2 {
    private K_2() {
    }

    public static v_2 g(S_2 owner) {
        return owner.d();
    }
}
