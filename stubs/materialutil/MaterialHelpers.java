/*
 * Stand-in for Material's text-field and theme helpers (served only as an AAR), with the members
 * that the text-field pieces call.
 */
package materialutil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import viewcompat.StyledAttributes;

public final class MaterialHelpers {
    private MaterialHelpers() {
    }

    /** Large text (font scale 1.3 and up) leaves no room for the icon's end margin. */
    public static boolean useZeroIconMargin(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /** The icon is focusable and clickable only while it has a click or long-click action. */
    public static void applyLongClickListener(CheckableImageButton button, View.OnLongClickListener listener) {
        boolean clickable = button.hasOnClickListeners();
        boolean longClickable = listener != null;
        button.setFocusable(clickable || longClickable);
        button.setClickable(clickable);
        button.setLongClickable(longClickable);
        button.setImportantForAccessibility(clickable || longClickable
                ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public static ColorStateList getColorStateList(Context context, StyledAttributes attributes, int index) {
        return attributes.getColorStateList(index);
    }

    public static void applyIconTint(TextInputLayout layout, CheckableImageButton button, ColorStateList tint, PorterDuff.Mode mode) {
        Drawable drawable = button.getDrawable();
        if (drawable != null && (tint != null || mode != null)) {
            drawable = drawable.mutate();
            if (tint != null) {
                drawable.setTintList(tint);
            }
            if (mode != null) {
                drawable.setTintMode(mode);
            }
            button.setImageDrawable(drawable);
        }
    }

    /** Tints the icon with the colour for the button's current state. */
    public static void refreshIconDrawableState(TextInputLayout layout, CheckableImageButton button, ColorStateList tint) {
        Drawable drawable = button.getDrawable();
        if (drawable != null && tint != null && tint.isStateful()) {
            drawable = drawable.mutate();
            // The layout argument is ignored here, so the colour comes from the button's state
            // alone; Material merges the layout's drawable state with the icon's.
            drawable.setTint(tint.getColorForState(button.getDrawableState(), tint.getDefaultColor()));
            button.setImageDrawable(drawable);
        }
    }

    public static ImageView.ScaleType toScaleType(int value) {
        switch (value) {
            case 0:
                return ImageView.ScaleType.FIT_XY;
            case 1:
                return ImageView.ScaleType.FIT_START;
            case 2:
                return ImageView.ScaleType.FIT_CENTER;
            case 3:
                return ImageView.ScaleType.FIT_END;
            case 5:
                return ImageView.ScaleType.CENTER_CROP;
            case 6:
                return ImageView.ScaleType.CENTER_INSIDE;
            default:
                return ImageView.ScaleType.CENTER;
        }
    }

    /** A field whose input type is TYPE_NULL takes no typing. */
    public static boolean isEditable(EditText editText) {
        return editText.getInputType() != InputType.TYPE_NULL;
    }

    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
