/*
 * Tests parts of a Material text field and its theming under Robolectric: the start row that holds
 * the start icon and prefix, a text view that takes its line height from text appearances, theme
 * overlay wrapping, and a touch exploration listener for dropdown end icons. The start row is
 * built from a hand-made attribute array whose last twelve slots are the indexes the row reads, so
 * each test sets platform attributes into those slots through a Robolectric attribute set. Style
 * ids are looked up by name in the test resources at run time.
 */
package app.textfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import app.accessibility.TouchExplorationListener;
import app.textview.LineHeightTextView;
import app.theme.ThemeOverlays;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import textfield.DropdownIconDelegate;
import textfield.EndIconHolder;
import themes.ThemedContext;
import viewcompat.StyledAttributes;

@RunWith(RobolectricTestRunner.class)
public class TextFieldPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resolves a style by name in the app's own package, and returns 0 when no such style exists.
     */
    private int style(String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * The text field's attribute array, as its caller obtains it: positions 59..70 are the start
     * row's (prefix text, its appearance and colour, checkable, icon description, icon, size,
     * scale type, tint, tint mode); platform attributes of those formats stand in for them.
     */
    private StyledAttributes textFieldAttributes(AttributeSet set) {
        // Indexes 0 to 58 get distinct consecutive platform ids so the array has the length and
        // positions the row expects. Only slots 59 and up carry test values.
        int[] attrs = new int[71];
        for (int i = 0; i < 59; i++) {
            attrs[i] = 0x01010000 + i;
        }
        int[] row = {android.R.attr.text, android.R.attr.popupBackground, android.R.attr.colorBackgroundCacheHint,
                0x010102c0, 0x010102c1, android.R.attr.hardwareAccelerated, android.R.attr.queryHint,
                android.R.attr.drawableStart, android.R.attr.paddingStart, android.R.attr.tintMode,
                android.R.attr.progressTint, android.R.attr.progressTintMode};
        System.arraycopy(row, 0, attrs, 59, row.length);
        // obtainStyledAttributes returns values in the order of attrs, so index 59 holds whatever
        // the set gives for android.R.attr.text, and so on through index 70.
        TypedArray array = context.obtainStyledAttributes(set, attrs);
        return new StyledAttributes(context, array);
    }

    private TextInputLayout field() {
        TextInputLayout field = new TextInputLayout(context);
        // Gives the field an edit text before the row is built from it.
        field.d = new EditText(context);
        return field;
    }

    @Test
    public void startRowShowsIconAndPrefixAndHidesWhenNeither() {
        // Fills slot 59 (prefix text), 64 (checkable, as false), 65 (icon description), 66 (icon),
        // 67 (size, 40px) and 68 (the value the row turns into a scale type).
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "+55")
                .addAttribute(android.R.attr.hardwareAccelerated, "false")
                .addAttribute(android.R.attr.queryHint, "Buscar")
                .addAttribute(android.R.attr.drawableStart, "@android:drawable/ic_menu_search")
                .addAttribute(android.R.attr.paddingStart, "40px")
                .addAttribute(android.R.attr.tintMode, "src_in")
                .build();
        StartIconLayout row = new StartIconLayout(field(), textFieldAttributes(set));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.VISIBLE, row.startIconView.getVisibility());
        assertFalse(row.startIconView.isCheckable());
        assertEquals("Buscar", row.startIconView.getContentDescription());
        // The 40px size in slot 67 becomes the icon's minimum width.
        assertEquals(40, row.startIconView.getMinimumWidth());
        assertEquals(ImageView.ScaleType.CENTER_CROP, row.startIconView.getScaleType());
        assertEquals(View.VISIBLE, row.prefixTextView.getVisibility());
        assertEquals("+55", row.prefixTextView.getText().toString());
        assertEquals(0x7f0801d4, row.prefixTextView.getId());

        // Hiding the hint hides only the prefix; the row stays visible because the icon is still
        // shown.
        row.hintHidden = true;
        row.updateVisibility();
        assertEquals(View.GONE, row.prefixTextView.getVisibility());
        assertEquals(View.VISIBLE, row.getVisibility());

        row.startIconView.setOnClickListener(v -> { });
        // With the hint still hidden and no drawable, neither child is shown, so the whole row
        // goes GONE. Removing the icon also drops its click and long-click handling and its
        // description.
        row.setStartIconDrawable(null);
        assertEquals(View.GONE, row.getVisibility());
        assertFalse(row.startIconView.hasOnClickListeners());
        assertFalse(row.startIconView.isLongClickable());
        assertNull(row.startIconView.getContentDescription());
    }

    @Test
    public void startRowDefaultsAndRefusesANegativeSize() {
        // With nothing set, the row has neither icon nor prefix and so is GONE, the icon is
        // checkable by default, and the size falls back to a dimension resource.
        StartIconLayout plain = new StartIconLayout(field(), textFieldAttributes(Robolectric.buildAttributeSet().build()));
        assertEquals(View.GONE, plain.getVisibility());
        assertTrue(plain.startIconView.isCheckable());
        assertEquals(context.getResources().getDimensionPixelSize(0x7f0602c2), plain.startIconSize);
        try {
            // A negative size in slot 67 makes the constructor throw with the message checked
            // below.
            new StartIconLayout(field(), textFieldAttributes(
                    Robolectric.buildAttributeSet().addAttribute(android.R.attr.paddingStart, "-5px").build()));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("startIconSize cannot be less than 0", expected.getMessage());
        }
    }

    @Test
    public void textAppearanceSetsTheLineHeightWhenTheThemeAllows() {
        LineHeightTextView text = new LineHeightTextView(context, null, 0);
        text.setTextAppearance(context, style("TestAppearance_Platform"));
        assertEquals(20, text.getLineHeight());
        // The platform's attribute is unset: the app's is the first that yields a size.
        text.setTextAppearance(context, style("TestAppearance_AppOnly"));
        assertEquals(30, text.getLineHeight());
        // The themed context lets an appearance resolve a line height given as a theme attribute
        // reference, which gives 25 here.
        Context themed = new ThemedContext(context, style("TestTheme_Reference"));
        LineHeightTextView referenced = new LineHeightTextView(themed, null, 0);
        referenced.setTextAppearance(themed, style("TestAppearance_ThemeReference"));
        assertEquals(25, referenced.getLineHeight());

        // Under this theme setTextAppearance leaves the line height unchanged, even with the
        // appearance that gave 30 above.
        Context off = new ThemedContext(context, style("TestTheme_LineHeightOff"));
        LineHeightTextView kept = new LineHeightTextView(off, null, 0);
        int before = kept.getLineHeight();
        kept.setTextAppearance(off, style("TestAppearance_AppOnly"));
        assertEquals(before, kept.getLineHeight());
    }

    @Test
    public void themeOverlayWrapsOnceAndTheViewsThemeWins() {
        int overlay = style("TestOverlay");
        AttributeSet withOverlay = Robolectric.buildAttributeSet()
                .addAttribute(0x7f0302fd, "@style/TestOverlay")
                .addAttribute(0x7f03046d, "@style/TestOverlayTheme")
                .build();
        // The overlay attribute in the set makes createThemedContext return a ThemedContext whose
        // theme is that overlay style.
        Context wrapped = ThemeOverlays.createThemedContext(context, withOverlay, 0, 0);
        assertEquals(overlay, ((ThemedContext) wrapped).themeResId);
        // Wrapping an already-wrapped context with the same overlay returns it unchanged, and a
        // set without the overlay returns the original context, so repeated calls never stack
        // wrappers.
        assertSame(wrapped, ThemeOverlays.createThemedContext(wrapped, withOverlay, 0, 0));
        assertSame(context, ThemeOverlays.createThemedContext(context, Robolectric.buildAttributeSet().build(), 0, 0));
        // The wrapped context resolves both text colours from the overlay styles.
        TypedArray colors = wrapped.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        assertEquals(0xff112233, colors.getColor(0, 0));
        assertEquals(0xff778899, colors.getColor(1, 0));
        colors.recycle();

        AttributeSet withViewTheme = Robolectric.buildAttributeSet()
                .addAttribute(0x7f0302fd, "@style/TestOverlay")
                .addAttribute(android.R.attr.theme, "@style/TestViewTheme")
                .addAttribute(0x7f03046d, "@style/TestOverlayTheme")
                .build();
        // A theme set on the view itself wins over the overlay's theme for the secondary colour,
        // giving 0xff445566 instead of 0xff778899.
        TypedArray own = ThemeOverlays.createThemedContext(context, withViewTheme, 0, 0)
                .obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        assertEquals(0xff445566, own.getColor(0, 0));
        own.recycle();
    }

    @Test
    public void touchExplorationTakesANonEditableDropdownIconOutOfAccessibility() {
        AutoCompleteTextView dropdown = new AutoCompleteTextView(context);
        // Input type 0 makes the dropdown non-editable, which is the case in which touch
        // exploration changes the icon.
        dropdown.setInputType(0);
        View icon = new View(context);
        EndIconHolder holder = new EndIconHolder(new DropdownIconDelegate(dropdown, icon));
        TouchExplorationListener listener = new TouchExplorationListener(holder);
        // Turning exploration on takes the icon out of accessibility, and turning it off marks the
        // icon as important again.
        listener.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, icon.getImportantForAccessibility());
        listener.onTouchExplorationStateChanged(false);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, icon.getImportantForAccessibility());

        AutoCompleteTextView editable = new AutoCompleteTextView(context);
        View editableIcon = new View(context);
        // The editable dropdown keeps its default input type, so the listener leaves the icon at
        // AUTO.
        new TouchExplorationListener(new EndIconHolder(new DropdownIconDelegate(editable, editableIcon)))
                .onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, editableIcon.getImportantForAccessibility());

        // Equality and the hash code follow the holder instance: two listeners on the same holder
        // are equal, while a new holder around the same delegate is not.
        assertEquals(listener, new TouchExplorationListener(holder));
        assertEquals(listener.hashCode(), new TouchExplorationListener(holder).hashCode());
        assertNotEquals(listener, new TouchExplorationListener(new EndIconHolder(holder.delegate)));
    }
}
