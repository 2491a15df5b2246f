/* Stand-in for appcompat's TintTypedArray (served only as an AAR): a TypedArray and its drawable and colour reads. */
package viewcompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class StyledAttributes {
    public final Context context;
    public final Object typedArray;

    public StyledAttributes(Context context, TypedArray typedArray) {
        this.context = context;
        this.typedArray = typedArray;
    }

    public Drawable getDrawable(int index) {
        TypedArray array = (TypedArray) typedArray;
        int resId = array.getResourceId(index, 0);
        // Resolves via context.getDrawable; appcompat's TintTypedArray goes through
        // AppCompatResources, which also applies its tints.
        return resId != 0 ? context.getDrawable(resId) : array.getDrawable(index);
    }

    public ColorStateList getColorStateList(int index) {
        TypedArray array = (TypedArray) typedArray;
        int resId = array.getResourceId(index, 0);
        return resId != 0 ? context.getColorStateList(resId) : array.getColorStateList(index);
    }
}
