/*
 * Holds what a tier shortcut overlay needs: the context, its window manager, the tier callback and
 * the panel view currently shown.
 */
package app.fragment;

import android.content.Context;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function1;

/**
 * The tier shortcut panel (also called FragmentStore): a column of tier buttons in an overlay
 * window that OverlayUpdateTask builds and adds; a tapped tier goes to the callback onTier.
 * windowView is the panel while it is on screen.
 */
public final class TierShortcutPanel {
    public final Context context;
    public final WindowManager windowManager;
    public final Function1 onTier;
    public LinearLayout windowView;

    public TierShortcutPanel(Context context, Function1 onTier) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.onTier = onTier;
    }

    /**
     * Converts density-independent pixels to whole pixels for this context's display, truncating
     * any fraction; at density 2.0, dp(8) gives 16.
     */
    public int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * The field is cleared before removal, so a second call does nothing, and a failed removal is
     * ignored.
     */
    public void removeWindowView() {
        LinearLayout view = windowView;
        windowView = null;
        if (view != null) {
            try {
                windowManager.removeView(view);
            } catch (Exception ignored) {
            }
        }
    }
}
