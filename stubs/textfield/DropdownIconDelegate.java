/* Stand-in for Material's dropdown end-icon delegate (served only as an AAR): its field and icon. */
package textfield;

import android.view.View;
import android.widget.AutoCompleteTextView;

public class DropdownIconDelegate {
    public final AutoCompleteTextView autoCompleteTextView;
    public final View iconView;

    public DropdownIconDelegate(AutoCompleteTextView autoCompleteTextView, View iconView) {
        this.autoCompleteTextView = autoCompleteTextView;
        this.iconView = iconView;
    }
}
