/*
 * Adds and removes the overlay windows through one WindowManager and tracks in its fields which
 * are shown. Each change to the rects, the full cover or the state badge ends in refreshControls.
 * That call shows the skip button only while controlsAllowed is set and some cover is on screen. A
 * failed window addition is swallowed and nothing is recorded for it, so a later call can try
 * again.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Covers unsafe content on screen with overlay windows (TYPE_ACCESSIBILITY_OVERLAY, in screen
 * coordinates, letting touches through): one cover per rect, or one over the whole screen. While
 * something is covered a "Saltar" control is shown that calls listener (the service skips the
 * current content). showState shows or hides the whole-frame watch badge for a package; its third
 * argument says whether the control may show.
 */
public final class BlurOverlayManager {
    public static final int COVER_COLOR = Color.rgb(28, 32, 44);

    public final Context context;
    public final WindowManager windowManager;
    public final ArrayList<View> rectViews = new ArrayList<>();
    /**
     * Copies of the rects behind rectViews, in the same order, holding only those whose window was
     * added; setRects compares against this list.
     */
    private final ArrayList<Rect> shownRects = new ArrayList<>();
    public View fullCoverView;
    public TextView stateView;
    public Button controlsView;
    /**
     * showState sets this on every call, and refreshControls reads it, so the button follows the
     * latest value.
     */
    public boolean controlsAllowed = true;
    public Function0 listener;

    public BlurOverlayManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Windows are placed from the top-left in screen coordinates, may extend past the screen edges
     * and never take focus; only the skip button asks to be touchable.
     */
    private static WindowManager.LayoutParams params(int width, int height, boolean touchable) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | (touchable ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE),
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    private boolean add(View view, WindowManager.LayoutParams params) {
        try {
            windowManager.addView(view, params);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void remove(View view) {
        if (view != null) {
            try {
                windowManager.removeView(view);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null when the window could not be added, so the caller records nothing for that
     * rect.
     */
    private View cover(Rect rect) {
        View view = new View(context);
        view.setBackgroundColor(COVER_COLOR);
        WindowManager.LayoutParams params = params(rect.width(), rect.height(), false);
        params.x = rect.left;
        params.y = rect.top;
        return add(view, params) ? view : null;
    }

    /** Covers exactly these rects; an empty list uncovers them. The same rects again change nothing. */
    public void setRects(List<Rect> rects) {
        // List equality compares Rect contents in order, so the same rects in another order are
        // rebuilt. If a cover failed earlier, the lists differ and this call tries again.
        if (rects.equals(shownRects)) {
            return;
        }
        removeRectViews();
        for (Rect rect : rects) {
            View view = cover(rect);
            if (view != null) {
                rectViews.add(view);
                // A copy, so a caller that later changes its Rect cannot change what was recorded
                // as shown.
                shownRects.add(new Rect(rect));
            }
        }
        refreshControls();
    }

    public void clearRects() {
        removeRectViews();
        refreshControls();
    }

    private void removeRectViews() {
        for (View view : rectViews) {
            remove(view);
        }
        rectViews.clear();
        shownRects.clear();
    }

    public void clearOverlayViews() {
        clearRects();
    }

    public void setFullCover(boolean cover) {
        if (cover && fullCoverView == null) {
            View view = new View(context);
            view.setBackgroundColor(COVER_COLOR);
            // -1 is MATCH_PARENT for both sides, so the cover fills the screen.
            if (add(view, params(-1, -1, false))) {
                fullCoverView = view;
            }
        } else if (!cover && fullCoverView != null) {
            remove(fullCoverView);
            fullCoverView = null;
        }
        refreshControls();
    }

    public void showState(boolean show, String pkg, boolean controls) {
        controlsAllowed = controls;
        if (show && stateView == null) {
            TextView view = new TextView(context);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(21, 128, 61));
            WindowManager.LayoutParams params = params(-2, -2, false);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            if (add(view, params)) {
                stateView = view;
            }
        } else if (!show && stateView != null) {
            remove(stateView);
            stateView = null;
        }
        if (stateView != null) {
            // With a null package the badge reads only "Vigilando ".
            stateView.setText("Vigilando " + (pkg != null ? pkg : ""));
        }
        refreshControls();
    }

    public void updateVisibility(boolean show, String pkg, boolean controls) {
        showState(show, pkg, controls);
    }

    /** Shows or hides the control; it comes back with the next change of what is covered. */
    public void toggleControls(boolean visible) {
        // This does not consult controlsAllowed; the next refreshControls sets the button by that
        // rule again.
        if (visible && controlsView == null) {
            Button button = new Button(context);
            button.setText("Saltar");
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.rgb(37, 99, 235));
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.invoke();
                }
            });
            WindowManager.LayoutParams params = params(-2, -2, true);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // The button sits 96 dp above the bottom edge, which is 288 pixels at density 3.0.
            params.y = (int) (96 * context.getResources().getDisplayMetrics().density);
            if (add(button, params)) {
                controlsView = button;
            }
        } else if (!visible && controlsView != null) {
            remove(controlsView);
            controlsView = null;
        }
    }

    private void refreshControls() {
        // With controls allowed and two rect covers the button shows; clearing the rects then
        // hides it.
        toggleControls(controlsAllowed && (fullCoverView != null || !rectViews.isEmpty()));
    }

    public void removeAllViews() {
        // Cleared first, so the refreshes run by the calls below hide the button rather than show
        // it again.
        controlsAllowed = false;
        clearRects();
        setFullCover(false);
        showState(false, null, false);
        toggleControls(false);
    }
}
