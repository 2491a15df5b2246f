/*
 * Checks ParcelCreator, a single Parcelable.Creator that picks which class to rebuild from an int
 * type code, against each class's own writeToParcel. roundTrip reads every value back twice: once
 * through ParcelCreator(type), and once through writeParcelable/readParcelable as the platform
 * restores state. Each read must consume exactly the bytes written and return the same class. The
 * first test covers type codes 0–15 and their fields. The second pins down how nulls, empty arrays
 * and booleans are read from hand-built parcels.
 */
package R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.datepicker.b_2;
import com.google.android.material.datepicker.d;
import com.google.android.material.datepicker.o_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorTest {
    /**
     * Writes the value, reads it back through ParcelCreator(type) and, as the platform restores
     * state, through the class's CREATOR, and checks newArray's type.
     */
    private static <T> T roundTrip(int type, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // The read must start where writeToParcel began.
        parcel.setDataPosition(0);
        ParcelCreator creator = new ParcelCreator(type);
        Object read = creator.createFromParcel(parcel);
        // Position equal to size proves the creator read exactly what was written, neither fewer
        // bytes nor more.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        // Emptying the parcel lets the same Parcel carry the second, self-describing write from
        // scratch.
        parcel.setDataSize(0);
        // writeParcelable puts the class name first, so readParcelable finds the class's CREATOR
        // by itself.
        parcel.writeParcelable(value, 0);
        parcel.setDataPosition(0);
        Object restored = parcel.readParcelable(value.getClass().getClassLoader(), value.getClass());
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        assertEquals(value.getClass(), read.getClass());
        assertEquals(value.getClass(), restored.getClass());
        Object[] array = creator.newArray(2);
        // The component type must be the value's class (for example l_2[]), not Object.
        assertEquals(value.getClass(), array.getClass().getComponentType());
        assertEquals(2, array.length);
        // Unchecked cast: each call site picks T by what it assigns the result to.
        return (T) restored;
    }

    @Test
    public void everyTypeComesBackWithItsFields() {
        // The saved-state types wrap AbsSavedState.EMPTY_STATE as their super state, so only their
        // own field needs to survive.
        l_2 view = new l_2(AbsSavedState.EMPTY_STATE);
        view.a = 7;
        assertEquals(7, ((l_2) roundTrip(0, view)).a);
        w0.b_2 other = new w0.b_2(AbsSavedState.EMPTY_STATE);
        other.a = 9;
        // Field a of w0.b_2 is compared as a boxed Integer.
        assertEquals(Integer.valueOf(9), ((w0.b_2) roundTrip(99, other)).a);
        m.O_2 checked = new m.O_2(AbsSavedState.EMPTY_STATE);
        checked.a = true;
        assertTrue(((m.O_2) roundTrip(14, checked)).a);

        assertEquals("a", ((Y.b_2) roundTrip(1, new Y.b_2("a"))).name);
        assertEquals("b", ((Y.c_2) roundTrip(2, new Y.c_2("b"))).name);
        assertEquals("p", ((Y.P_2) roundTrip(5, new Y.P_2("p"))).name);
        Y.H_2 launched = new Y.H_2();
        launched.a = "who";
        launched.b = 42;
        Y.H_2 launchedBack = roundTrip(3, launched);
        assertEquals("who", launchedBack.a);
        assertEquals(42, launchedBack.b);
        Y.L_2 manager = new Y.L_2();
        manager.a = new ArrayList<>(List.of("f1"));
        manager.b = new ArrayList<>(List.of("f2"));
        manager.c = new Y.b_2[]{new Y.b_2("s")};
        manager.d = 3;
        manager.e = "primary";
        manager.f = new ArrayList<>(List.of("k"));
        manager.g = new ArrayList<>(List.of(new Y.c_2("r")));
        // L_2 nests earlier types: a b_2 array, a c_2 list and the H_2 above. Each must come back
        // whole inside the outer parcel.
        manager.h = new ArrayList<>(List.of(launched));
        Y.L_2 managerBack = roundTrip(4, manager);
        assertEquals(List.of("f1"), managerBack.a);
        assertEquals("s", managerBack.c[0].name);
        assertEquals(3, managerBack.d);
        assertEquals("primary", managerBack.e);
        assertEquals("r", managerBack.g.get(0).name);
        assertEquals(42, managerBack.h.get(0).b);

        // -1 is Activity.RESULT_OK.
        c.a_2 result = roundTrip(6, new c.a_2(new Intent("done"), -1));
        assertEquals(-1, result.resultCode);
        assertEquals("done", result.intent.getAction());
        // IntentSender has no public constructor, so one is built reflectively around a fresh
        // Binder.
        IntentSender sender = org.robolectric.util.ReflectionHelpers.callConstructor(IntentSender.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
        c.j_2 request = roundTrip(7, new c.j_2(sender, new Intent("fill"), 1, 2));
        assertEquals(sender, request.intentSender);
        assertEquals("fill", request.fillInIntent.getAction());
        assertEquals(2, request.flagsValues);

        b_2 constraints = roundTrip(8, new b_2(o_2.a(2024, 0), o_2.a(2026, 11), new d(1000L), o_2.a(2025, 5), 2));
        assertEquals(o_2.a(2024, 0), constraints.start);
        assertEquals(o_2.a(2026, 11), constraints.end);
        assertEquals(o_2.a(2025, 5), constraints.openAt);
        assertEquals(1000L, constraints.validator.point);
        assertEquals(2, constraints.firstDayOfWeek);
        assertEquals(55L, ((d) roundTrip(9, new d(55L))).point);
        // The o_2 value is compared with equals, so a rebuilt instance must be equal to a freshly
        // made one.
        assertEquals(o_2.a(2020, 3), roundTrip(10, o_2.a(2020, 3)));

        g0.u_2 linear = new g0.u_2();
        linear.a = 4;
        linear.b = -12;
        linear.c = true;
        g0.u_2 linearBack = roundTrip(11, linear);
        assertEquals(-12, linearBack.b);
        assertTrue(linearBack.c);
        g0.d0_2 span = new g0.d0_2();
        span.a = 5;
        span.d = true;
        span.c = new int[]{1, 2};
        g0.d0_2 spanBack = roundTrip(12, span);
        assertArrayEquals(new int[]{1, 2}, spanBack.c);
        assertTrue(spanBack.d);
        g0.e0_2 grid = new g0.e0_2();
        grid.a = 1;
        grid.c = 2;
        grid.d = new int[]{3, 4};
        grid.j = true;
        grid.g = new ArrayList<>(List.of(span));
        g0.e0_2 gridBack = roundTrip(13, grid);
        assertArrayEquals(new int[]{3, 4}, gridBack.d);
        // f was never set and h stays at its default, so both come back empty or false while the
        // set fields survive.
        assertNull(gridBack.f);
        assertTrue(gridBack.j);
        assertFalse(gridBack.h);
        assertEquals(5, ((g0.d0_2) gridBack.g.get(0)).a);
        assertEquals("v", ((androidx.versionedparcelable.ParcelImpl) roundTrip(15, new androidx.versionedparcelable.ParcelImpl("v"))).value);
    }

    @Test
    public void statedReadingRules() {
        // A null intent flag gives a null Intent.
        assertNull(((c.a_2) roundTrip(6, new c.a_2(null, 0))).intent);
        // An empty array is not read, and its field stays unassigned.
        assertNull(((g0.d0_2) roundTrip(12, new g0.d0_2())).c);

        // A hand-built parcel in the layout type 11 reads. Field c must come back false because
        // the int it receives is not 1.
        Parcel parcel = Parcel.obtain();
        // Booleans travel as ints, only 1 is true; view flags as bytes, any non-zero is true.
        parcel.writeInt(1);
        parcel.writeInt(2);
        parcel.writeInt(2);
        parcel.setDataPosition(0);
        assertFalse(((g0.u_2) new ParcelCreator(11).createFromParcel(parcel)).c);
        parcel.recycle();
        parcel = Parcel.obtain();
        // The super state is written first because the creator reads it before the flag byte. Byte
        // 5 is non-zero, so a reads true.
        new android.view.View.BaseSavedState(AbsSavedState.EMPTY_STATE).writeToParcel(parcel, 0);
        parcel.writeByte((byte) 5);
        parcel.setDataPosition(0);
        assertTrue(((m.O_2) new ParcelCreator(14).createFromParcel(parcel)).a);
        parcel.recycle();
    }
}
