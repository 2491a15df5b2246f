/* Stand-in for Material's tint-mode parsing (served only as an AAR): the attribute's int to a PorterDuff mode. */
package drawableutil;

import android.graphics.PorterDuff;

public final class TintModes {
    private TintModes() {
    }

    public static PorterDuff.Mode parse(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }
}
