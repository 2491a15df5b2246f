/*
 * Wraps a Context in a ThemedContext that carries the materialThemeOverlay found in the view's
 * attributes or default style, then applies any android:theme or overlayTheme from the attributes
 * on top of it. The original context is returned when no overlay is set, or when it already is a
 * ThemedContext with the same overlay, so the same overlay is never wrapped twice.
 */
package app.theme;

import com.melvonor.app.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import themes.ThemedContext;

public abstract class ThemeOverlays {

    public static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.overlayTheme};
    public static final int[] WRAPPER_ATTRS = {R.attr.materialThemeOverlay};

    public static Context createThemedContext(
            Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int alreadyThemed;
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, WRAPPER_ATTRS, defStyleAttr, defStyleRes);
        int overlayResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        if ((context instanceof ThemedContext) && ((ThemedContext) context).themeResId == overlayResId) {
            alreadyThemed = 1;
        } else {
            alreadyThemed = 0;
        }
        // A resource id of 0 means no overlay was given.
        if (overlayResId == 0 || alreadyThemed != 0) {
            return context;
        }
        Context context2 = new ThemedContext(context, overlayResId);
        TypedArray typedArray2 = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int themeResId = typedArray2.getResourceId(0, 0);
        int materialOverlayResId = typedArray2.getResourceId(1, 0);
        typedArray2.recycle();
        // android:theme takes precedence; overlayTheme is used only when android:theme is absent.
        // With neither, the wrapper keeps only the overlay.
        if (themeResId == 0) {
            themeResId = materialOverlayResId;
        }
        if (themeResId != 0) {
            // force=true lets this style override values that the overlay already set.
            context2.getTheme().applyStyle(themeResId, true);
        }
        return context2;
    }
}
