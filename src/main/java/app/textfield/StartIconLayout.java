/*
 * Builds and manages the leading area of a TextInputLayout: an optional start icon button followed
 * by an optional prefix text. The constructor reads styled attributes for tint, drawable,
 * description, size, scale type and prefix appearance, then adds both child views.
 * setStartIconDrawable controls icon visibility, which in turn updates the prefix padding and the
 * overall visibility. updateVisibility hides the whole layout when neither child shows. Each
 * measure pass reapplies the prefix padding so it follows the EditText's compound padding.
 */
package app.textfield;

import com.melvonor.app.R;

import viewcompat.StyledAttributes;
import viewcompat.ViewSupport;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import drawableutil.TintModes;
import materialutil.MaterialHelpers;

import java.util.WeakHashMap;

import widget.CompatTextView;

public final class StartIconLayout extends LinearLayout {

    public ColorStateList iconTintList;
    public PorterDuff.Mode iconTintMode;
    public View.OnLongClickListener longClickListener;
    public CharSequence prefixText;
    public boolean hintHidden;
    public final TextInputLayout textInputLayout;
    public final CheckableImageButton startIconView;
    public final CompatTextView prefixTextView;
    public int startIconSize;
    public ImageView.ScaleType startIconScaleType;

    public StartIconLayout(TextInputLayout textInputLayout, StyledAttributes attributes) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        // The layout starts GONE; updateVisibility at the end of the constructor shows it only if
        // the icon or the prefix should appear.
        setVisibility(View.GONE);
        setOrientation(HORIZONTAL);
        // The layout wraps its width, matches its parent's height and uses gravity 8388611, which
        // is Gravity.START.
        setLayoutParams(new FrameLayout.LayoutParams(-2, -1, 8388611));

        CheckableImageButton checkableImageButton =
                (CheckableImageButton)
                        LayoutInflater.from(getContext())
                                .inflate(R.layout.start_icon, (ViewGroup) this, false);
        startIconView = checkableImageButton;
        prefixTextView = new CompatTextView(getContext(), null);
        // When the helper asks for it, the icon's end margin becomes 0, which also lowers what
        // getTotalWidth reports.
        if (MaterialHelpers.useZeroIconMargin(getContext())) {
            MarginLayoutParams mlp =
                    (MarginLayoutParams) checkableImageButton.getLayoutParams();
            mlp.setMarginEnd(0);
        }
        // longClickListener is still null at this point, so both applyLongClickListener calls
        // receive null and the button ends up with no click or long-click handlers.
        View.OnLongClickListener originalStartIconOnLongClickListener = this.longClickListener;
        checkableImageButton.setOnClickListener(null);
        MaterialHelpers.applyLongClickListener(checkableImageButton, originalStartIconOnLongClickListener);
        this.longClickListener = null;
        checkableImageButton.setOnLongClickListener(null);
        MaterialHelpers.applyLongClickListener(checkableImageButton, null);
        TypedArray typedArray = (TypedArray) attributes.typedArray;
        if (typedArray.hasValue(69)) {
            this.iconTintList = MaterialHelpers.getColorStateList(getContext(), attributes, 69);
        }
        if (typedArray.hasValue(70)) {
            this.iconTintMode = TintModes.parse(typedArray.getInt(70, -1), null);
        }
        // setStartIconDrawable applies the tint list and mode read just above, so those must be
        // read first. The description and the checkable flag are read only when a drawable value
        // exists.
        if (typedArray.hasValue(66)) {
            setStartIconDrawable(attributes.getDrawable(66));
            if (typedArray.hasValue(65)) {
                CharSequence contentDescription = typedArray.getText(65);
                // The reference comparison skips a redundant set when the same description object
                // is already present.
                if (checkableImageButton.getContentDescription() != contentDescription) {
                    checkableImageButton.setContentDescription(contentDescription);
                }
            }
            // The button stays checkable unless index 64 explicitly gives false.
            checkableImageButton.setCheckable(typedArray.getBoolean(64, true));
        }
        int dimensionPixelSize =
                typedArray.getDimensionPixelSize(
                        67, getResources().getDimensionPixelSize(R.dimen.start_icon_min_size));
        if (dimensionPixelSize < 0) {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        }
        // startIconSize starts at 0, so any positive size is applied as the button's minimum width
        // and height, while a size of 0 leaves those minimums untouched.
        if (dimensionPixelSize != this.startIconSize) {
            this.startIconSize = dimensionPixelSize;
            checkableImageButton.setMinimumWidth(dimensionPixelSize);
            checkableImageButton.setMinimumHeight(dimensionPixelSize);
        }

        if (typedArray.hasValue(68)) {
            ImageView.ScaleType scaleType = MaterialHelpers.toScaleType(typedArray.getInt(68, -1));
            this.startIconScaleType = scaleType;
            checkableImageButton.setScaleType(scaleType);
        }

        CompatTextView textView = this.prefixTextView;
        textView.setVisibility(8);
        textView.setId(R.id.prefix_text);
        textView.setLayoutParams(
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WeakHashMap viewMap = ViewSupport.viewMap;
        // Live region 1 is ACCESSIBILITY_LIVE_REGION_POLITE, so accessibility services announce
        // changes to the prefix without interrupting.
        textView.setAccessibilityLiveRegion(1);
        textView.setTextAppearance(typedArray.getResourceId(60, 0));
        if (typedArray.hasValue(61)) {
            textView.setTextColor(attributes.getColorStateList(61));
        }
        CharSequence prefixText = typedArray.getText(59);
        // An empty prefix is stored as null, which updateVisibility treats as no prefix, although
        // the text view still receives the raw value.
        this.prefixText = TextUtils.isEmpty(prefixText) ? null : prefixText;
        textView.setText(prefixText);
        updateVisibility();
        // The icon is added before the prefix, so it comes first in the horizontal row.
        addView(checkableImageButton);
        addView(textView);
    }

    /**
     * Returns the width the leading area takes before the text: this layout's start padding, plus
     * the icon's measured width and end margin while it is VISIBLE, plus the prefix's start
     * padding. For example, padding 0, an icon 48 wide with margin 0, and prefix padding 16 give
     * 64. The result is only meaningful after a measure pass.
     */
    public final int getTotalWidth() {
        View view;
        int marginEnd;
        int itemWidth = 0;
        // Only VISIBLE (0) counts, so an INVISIBLE icon adds nothing even though it still takes
        // space in the row.
        if (startIconView.getVisibility() == 0) {
            view = startIconView;
            int width = view.getMeasuredWidth();
            marginEnd = ((MarginLayoutParams) view.getLayoutParams()).getMarginEnd();
            itemWidth = width + marginEnd;
        }
        WeakHashMap viewMap = ViewSupport.viewMap;
        return getPaddingStart() + itemWidth + this.prefixTextView.getPaddingStart();
    }

    /**
     * A non-null drawable gets tinted and makes the icon visible. A null drawable hides the icon
     * and removes its click listeners and content description.
     */
    public final void setStartIconDrawable(Drawable startIconDrawable) {
        CheckableImageButton checkableImageButton = startIconView;
        checkableImageButton.setImageDrawable(startIconDrawable);
        if (startIconDrawable != null) {
            ColorStateList colorStateList = this.iconTintList;
            PorterDuff.Mode tintMode = this.iconTintMode;
            TextInputLayout textInputLayout = this.textInputLayout;
            MaterialHelpers.applyIconTint(textInputLayout, checkableImageButton, colorStateList, tintMode);
            setStartIconVisible(true);
            MaterialHelpers.refreshIconDrawableState(textInputLayout, checkableImageButton, this.iconTintList);
        } else {
            setStartIconVisible(false);
            // The stored longClickListener is passed once before the field is cleared, then null
            // is applied again.
            View.OnLongClickListener originalListener = this.longClickListener;
            checkableImageButton.setOnClickListener(null);
            MaterialHelpers.applyLongClickListener(checkableImageButton, originalListener);
            this.longClickListener = null;
            checkableImageButton.setOnLongClickListener(null);
            MaterialHelpers.applyLongClickListener(checkableImageButton, null);
            if (checkableImageButton.getContentDescription() != null) {
                checkableImageButton.setContentDescription(null);
            }
        }
    }

    public final void setStartIconVisible(boolean visible) {
        View view;
        int gone = 8;
        // Nothing happens when the icon is already in the requested state, so padding and
        // visibility are recomputed only on a real change.
        if ((startIconView.getVisibility() == 0) != visible) {
            if (visible) {
                gone = 0;
            }
            view = startIconView;
            view.setVisibility(gone);
            updatePrefixPadding();
            updateVisibility();
        }
    }

    /**
     * Aligns the prefix with the EditText held in d, and does nothing while d is null. With a
     * visible icon, the prefix's start padding is 0; otherwise it copies the EditText's start
     * padding. Top and bottom padding follow the EditText's compound padding, and end padding
     * comes from prefix_end_padding.
     */
    public final void updatePrefixPadding() {
        EditText editText;
        editText = this.textInputLayout.d;
        if (editText != null) {
            int startPadding;
            if (this.startIconView.getVisibility() == 0) {
                startPadding = 0;
            } else {
                WeakHashMap viewMap = ViewSupport.viewMap;
                startPadding = editText.getPaddingStart();
            }
            int paddingTop = editText.getCompoundPaddingTop();
            int paddingEnd =
                    getContext()
                            .getResources()
                            .getDimensionPixelSize(R.dimen.prefix_end_padding);
            int paddingBottom = editText.getCompoundPaddingBottom();
            WeakHashMap viewMap = ViewSupport.viewMap;
            prefixTextView.setPaddingRelative(startPadding, paddingTop, paddingEnd, paddingBottom);
        }
    }

    public final void updateVisibility() {
        CharSequence prefixText = this.prefixText;
        int visibility = 8;
        int prefixVisibility;
        // The prefix shows only when text is set and hintHidden is false. The whole layout is
        // VISIBLE when either the icon or the prefix is; for example, with the icon GONE and
        // hintHidden true, the layout is GONE.
        if (prefixText == null || this.hintHidden) {
            prefixVisibility = 8;
        } else {
            prefixVisibility = 0;
        }
        View startIconView = this.startIconView;
        if (startIconView.getVisibility() == 0 || prefixVisibility == 0) {
            visibility = 0;
        }
        setVisibility(visibility);
        prefixTextView.setVisibility(prefixVisibility);
        textInputLayout.q();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is reapplied after every measure, so it tracks changes in the EditText's
        // compound padding.
        updatePrefixPadding();
    }
}
