/*
 * Reacts to touch exploration being switched on or off by changing whether the dropdown end icon
 * is important for accessibility. The holder's delegate must be a DropdownIconDelegate, because
 * the callback casts it without checking. Equality and hash code follow the holder, so a new
 * listener built on the same holder matches one created earlier.
 */
package app.accessibility;

import viewcompat.ViewSupport;

import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import materialutil.MaterialHelpers;

import textfield.DropdownIconDelegate;
import textfield.EndIconHolder;

import java.util.WeakHashMap;

public final class TouchExplorationListener
        implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final EndIconHolder dropdownHolder;

    public TouchExplorationListener(EndIconHolder holder) {
        this.dropdownHolder = holder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchExplorationListener)) {
            return false;
        }
        return this.dropdownHolder.equals(((TouchExplorationListener) obj).dropdownHolder);
    }

    @Override
    public final int hashCode() {
        return this.dropdownHolder.hashCode();
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        DropdownIconDelegate delegate = (DropdownIconDelegate) this.dropdownHolder.delegate;
        AutoCompleteTextView autoCompleteTextView = delegate.autoCompleteTextView;
        // Only a present, non-editable field is changed; an editable field keeps the icon's
        // current importance.
        if (autoCompleteTextView != null && !MaterialHelpers.isEditable(autoCompleteTextView)) {
            int importance;
            // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO and 1 is IMPORTANT_FOR_ACCESSIBILITY_YES, so the
            // icon is hidden from accessibility while touch exploration is on and exposed while it
            // is off.
            if (enabled) {
                importance = 2;
            } else {
                importance = 1;
            }
            WeakHashMap viewMap = ViewSupport.viewMap;
            delegate.iconView.setImportantForAccessibility(importance);
        }
    }
}
