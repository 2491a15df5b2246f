/*
 * Rebuilds parcelled objects of many classes from a single Parcelable.Creator. The type fixed at
 * construction selects the class both in createFromParcel and in newArray, so the two switches
 * must stay aligned case by case. Each case reads fields in a fixed order that has to match the
 * order the matching writer used, since a Parcel carries no field names. Type 0 falls through to
 * the l_2 code after the switch, and any value outside 0 to 15 takes the default branch.
 */
package R;

import Y.H_2;
import Y.L_2;
import Y.P_2;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import g0.d0_2;
import g0.e0_2;
import g0.u_2;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import m.O_2;

public final class ParcelCreator
implements Parcelable.Creator {
    /**
     * Set once by the caller, so one instance always produces the same class.
     */
    public final int type;

    public ParcelCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            default: {
                // The constructor consumes its share of the parcel first, and the trailing Integer
                // may be null if a null value was written.
                w0.b_2 savedState = new w0.b_2(parcel);
                savedState.a = (Integer) parcel.readValue(w0.b_2.class.getClassLoader());
                return savedState;
            }
            case 15: {
                return new ParcelImpl(parcel);
            }
            case 14: {
                O_2 state = new O_2(parcel);
                // A boolean is stored as one byte, and any nonzero byte means true.
                state.a = parcel.readByte() != 0;
                return state;
            }
            case 13: {
                e0_2 state = new e0_2();
                state.a = parcel.readInt();
                state.b = parcel.readInt();
                // Each int array is preceded by its count. With a count of zero or less, nothing
                // more is read and the array field stays unset.
                int length = parcel.readInt();
                state.c = length;
                if (length > 0) {
                    int[] values = new int[length];
                    state.d = values;
                    parcel.readIntArray(values);
                }
                length = parcel.readInt();
                state.e = length;
                if (length > 0) {
                    state.f = new int[length];
                    parcel.readIntArray(state.f);
                }
                // These flags are ints, and only exactly 1 means true.
                state.h = parcel.readInt() == 1;
                state.i = parcel.readInt() == 1;
                state.j = parcel.readInt() == 1;
                // List elements are read with the class loader of d0_2, the class built by case
                // 12.
                state.g = parcel.readArrayList(d0_2.class.getClassLoader());
                return state;
            }
            case 12: {
                d0_2 item = new d0_2();
                item.a = parcel.readInt();
                item.b = parcel.readInt();
                // Here the flag comes before the array count, unlike case 13 where the flags
                // follow the arrays.
                item.d = parcel.readInt() == 1;
                int length = parcel.readInt();
                if (length > 0) {
                    int[] values = new int[length];
                    item.c = values;
                    parcel.readIntArray(values);
                }
                return item;
            }
            case 11: {
                u_2 state = new u_2();
                state.a = parcel.readInt();
                state.b = parcel.readInt();
                state.c = parcel.readInt() == 1;
                return state;
            }
            case 10: {
                return com.google.android.material.datepicker.o_2.a(parcel.readInt(), parcel.readInt());
            }
            case 9: {
                return new com.google.android.material.datepicker.d(parcel.readLong());
            }
            case 8: {
                // Three o_2 values and a d are read in that order, but the constructor takes the
                // third o_2 after the d, so read order and argument order differ.
                com.google.android.material.datepicker.o_2 first = (com.google.android.material.datepicker.o_2)parcel.readParcelable(com.google.android.material.datepicker.o_2.class.getClassLoader());
                com.google.android.material.datepicker.o_2 second = (com.google.android.material.datepicker.o_2)parcel.readParcelable(com.google.android.material.datepicker.o_2.class.getClassLoader());
                com.google.android.material.datepicker.o_2 third = (com.google.android.material.datepicker.o_2)parcel.readParcelable(com.google.android.material.datepicker.o_2.class.getClassLoader());
                com.google.android.material.datepicker.d dateValue = (com.google.android.material.datepicker.d)parcel.readParcelable(com.google.android.material.datepicker.d.class.getClassLoader());
                int extra = parcel.readInt();
                return new com.google.android.material.datepicker.b_2(first, second, dateValue, third, extra);
            }
            case 7: {
                Parcelable parcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
                // The first value must be present, since checkNotNull throws if it is null, while
                // the Intent that follows may be null.
                Intrinsics.checkNotNull(parcelable);
                IntentSender intentSender = (IntentSender)parcelable;
                Intent intent = (Intent)parcel.readParcelable(Intent.class.getClassLoader());
                int firstValue = parcel.readInt();
                int secondValue = parcel.readInt();
                return new c.j_2(intentSender, intent, firstValue, secondValue);
            }
            case 6: {
                // The result code comes before a presence flag. A zero flag means no Intent was
                // written; otherwise the Intent is read inline through its CREATOR.
                int resultCode = parcel.readInt();
                Intent intent = parcel.readInt() == 0 ? null : (Intent)Intent.CREATOR.createFromParcel(parcel);
                return new c.a_2(intent, resultCode);
            }
            case 5: {
                return new P_2(parcel);
            }
            case 4: {
                L_2 state = new L_2();
                // These defaults are all overwritten by the reads that follow.
                state.e = null;
                state.f = new ArrayList();
                state.g = new ArrayList();
                // The order is two string lists, a typed array, an int, a string, a string list,
                // then two typed lists, and the writer must use the same order.
                state.a = parcel.createStringArrayList();
                state.b = parcel.createStringArrayList();
                state.c = parcel.createTypedArray(Y.b_2.CREATOR);
                state.d = parcel.readInt();
                state.e = parcel.readString();
                state.f = parcel.createStringArrayList();
                state.g = parcel.createTypedArrayList(Y.c_2.CREATOR);
                state.h = parcel.createTypedArrayList(H_2.CREATOR);
                return state;
            }
            case 3: {
                H_2 info = new H_2();
                info.a = parcel.readString();
                info.b = parcel.readInt();
                return info;
            }
            case 2: {
                return new Y.c_2(parcel);
            }
            case 1: {
                return new Y.b_2(parcel);
            }
            case 0: 
        }
        // Reached only for type 0, since every other value returns inside the switch.
        l_2 savedState = new l_2(parcel);
        savedState.a = parcel.readInt();
        return savedState;
    }

    @Override
    public final Object[] newArray(int size) {
        // Must mirror the switch in createFromParcel so each array holds the class that a single
        // read produces.
        switch (this.type) {
            default: {
                return new w0.b_2[size];
            }
            case 15: {
                return new ParcelImpl[size];
            }
            case 14: {
                return new O_2[size];
            }
            case 13: {
                return new e0_2[size];
            }
            case 12: {
                return new d0_2[size];
            }
            case 11: {
                return new u_2[size];
            }
            case 10: {
                return new com.google.android.material.datepicker.o_2[size];
            }
            case 9: {
                return new com.google.android.material.datepicker.d[size];
            }
            case 8: {
                return new com.google.android.material.datepicker.b_2[size];
            }
            case 7: {
                return new c.j_2[size];
            }
            case 6: {
                return new c.a_2[size];
            }
            case 5: {
                return new P_2[size];
            }
            case 4: {
                return new L_2[size];
            }
            case 3: {
                return new H_2[size];
            }
            case 2: {
                return new Y.c_2[size];
            }
            case 1: {
                return new Y.b_2[size];
            }
            case 0: 
        }
        return new l_2[size];
    }
}
