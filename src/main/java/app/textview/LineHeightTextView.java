/*
 * A text view that, after applying a text appearance, also sets a line height taken from that
 * appearance. It does so only when MaterialHelpers.resolveBoolean reports
 * textAppearanceLineHeightEnabled as true, with true as the default that is passed in. A line
 * height that cannot be resolved leaves the current one unchanged.
 */
package app.textview;

import com.melvonor.app.R;

import materialutil.MaterialHelpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import styleable.Styleables;

import widget.CompatTextView;

public final class LineHeightTextView extends CompatTextView {
    /**
     * Tries the indices in order and stops at the first non-negative pixel size; returns -1 when
     * none resolves. A value of type TYPE_ATTRIBUTE is a theme reference, so it is resolved
     * through the theme before reading its size. For example, with indices 1 and 2, if index 1
     * gives -1, index 2 is tried.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray attrs, int... attrIndexes) {
        int size = -1;
        for (int i = 0; i < attrIndexes.length && size < 0; i++) {
            int attrIndex = attrIndexes[i];
            TypedValue value = new TypedValue();
            if (attrs.getValue(attrIndex, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray resolvedAttr = context.getTheme().obtainStyledAttributes(new int[]{value.data});
                size = resolvedAttr.getDimensionPixelSize(0, -1);
                resolvedAttr.recycle();
            } else {
                size = attrs.getDimensionPixelSize(attrIndex, -1);
            }
        }
        return size;
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        if (MaterialHelpers.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            TypedArray appearance = context.getTheme().obtainStyledAttributes(resId, Styleables.textAppearance);

            // The styled array reads from resId through the theme, while sizes are resolved
            // against the view's own context.
            int lineHeight = resolveDimensionPixelSize(getContext(), appearance, 1, 2);

            appearance.recycle();

            // -1 means no line height was found, so the existing one is kept.
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
