/* Stand-in for androidx.core's ViewCompat holder of view animators (served only as an AAR). */
package L;

import java.util.WeakHashMap;

public final class S_2 {
    public static final WeakHashMap a = new WeakHashMap();

    private S_2() {
    }
}
