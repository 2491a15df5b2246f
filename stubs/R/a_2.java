/*
 * Stand-in for the clamped scroll state of androidx.core's auto-scroll helper (served only as an
 * AAR): ramp-up time a and ramp-down time b (ms), target velocity c/d (px/ms), start time e, last
 * step time f, stop time g (-1 while running), value h when stopping and effective ramp-down i.
 * a(now) is the ramp value: rising from 0 to 1 over the ramp-up from e, then, once stopped, falling
 * from h to 0 over the effective ramp-down from g.
 */
package R;

public final class a_2 {
    public int a;
    public int b;
    public float c;
    public float d;
    public long e;
    public long f;
    public long g;
    public float h;
    public int i;

    public float a(long now) {
        if (now < e) {
            return 0f;
        }
        if (g < 0 || now < g) {
            // Linear from 0 to 1 here; AutoScrollHelper ramps only to 0.5 and curves that through
            // its interpolation.
            return a <= 0 ? 1f : Math.min(1f, (now - e) / (float) a);
        }
        if (i <= 0) {
            return 0f;
        }
        return h * (1f - Math.min(1f, (now - g) / (float) i));
    }
}
