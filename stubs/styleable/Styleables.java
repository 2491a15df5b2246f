/* Stand-in for Material's styleable arrays (served only as an AAR): a text appearance's size and line heights. */
package styleable;

public final class Styleables {
    /** textSize, then the two line-height attributes (the platform's and the app's). */
    public static final int[] textAppearance = {android.R.attr.textSize, android.R.attr.lineHeight,
            com.melvonor.app.R.attr.appearanceLineHeight};

    private Styleables() {
    }
}
