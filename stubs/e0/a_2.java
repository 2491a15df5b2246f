/*
 * Stand-in for an androidx holder (served only as an AAR) whose field b takes an index and a
 * Serializable value through l.
 */
package e0;

import java.io.Serializable;

public class a_2 {
    public interface Receiver {
        void l(int index, Serializable value);
    }

    public final Receiver b;

    public a_2(Receiver b) {
        this.b = b;
    }
}
