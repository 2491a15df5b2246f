/* Stand-in for androidx.core's ViewCompat holder of view animators (served only as an AAR). */
package viewcompat;

import java.util.WeakHashMap;

public final class ViewSupport {
    public static final WeakHashMap viewMap = new WeakHashMap();

    private ViewSupport() {
    }
}
