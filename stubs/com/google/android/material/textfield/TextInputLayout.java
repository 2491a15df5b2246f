/*
 * Stand-in for Material's TextInputLayout (served only as an AAR): d is its EditText, and q()
 * lays the field out again after the start row changes.
 */
package com.google.android.material.textfield;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    public EditText d;

    public TextInputLayout(Context context) {
        super(context);
    }

    public void q() {
        requestLayout();
    }
}
