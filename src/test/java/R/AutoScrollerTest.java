/*
 * Tests AutoScroller, a touch listener that keeps a ListView scrolling while a finger is held near
 * an edge. Choreographer frames are paused, so the animation moves only as frames() idles the main
 * looper in 16 ms slices. The two behaviour tests send real DOWN/MOVE/UP sequences to a 200-row
 * list laid out at 300×400. edgeZoneRules calls the computation methods directly to pin down edge
 * values and speed clamping.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Animation frames come every 16 ms of the test's clock, not all at once. */
    @org.junit.Before
    public void pauseFrames() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // The delay matches the 16 ms step in frames(), so each idle slice delivers one frame.
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private ListView list() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            items.add("Elemento " + i);
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        // The list sits in a live activity and is then measured and laid out by hand, so it has
        // its 400 px height and visible rows before any touch arrives.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 400));
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);
        return list;
    }

    private static void touch(ListView list, int action, float y) {
        // x = 150 is the horizontal centre of the 300 px list. Down time and event time are both
        // now, with no meta state.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 150, y, 0);
        list.dispatchTouchEvent(event);
    }

    /** An enabled AutoScroller, installed as the list's touch listener, as a caller does. */
    private static AutoScroller installedOn(ListView list) {
        AutoScroller scroller = new AutoScroller(list);
        // Enabled by hand here. edgeZoneRules uses a scroller it never enables, since the
        // computation methods do not need it.
        scroller.isEnabled = true;
        list.setOnTouchListener(scroller);
        return scroller;
    }

    private static void frames(long ms) {
        // The loop rounds up to whole frames: frames(1000) runs 63 slices, t = 0 to 992, which is
        // 1008 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void holdingNearTheBottomScrollsDownUntilLifted() {
        ListView list = list();
        AutoScroller scroller = installedOn(list);

        // y = 390 is 10 px above the bottom of the 400 px list, well inside the bottom edge zone.
        // A DOWN followed by a MOVE is what a held drag sends.
        touch(list, MotionEvent.ACTION_DOWN, 390);
        touch(list, MotionEvent.ACTION_MOVE, 392);
        frames(1000);
        int scrolled = list.getFirstVisiblePosition();
        assertTrue(scrolled > 0);
        frames(500);
        // A further gain after 500 more ms shows that scrolling continues for as long as the
        // finger stays down.
        assertTrue(list.getFirstVisiblePosition() > scrolled);

        touch(list, MotionEvent.ACTION_UP, 392);
        frames(1000);
        // After the UP and a second of frames, the scroller must no longer be blocked. The next
        // second must leave the position unchanged, so no scroll keeps running.
        assertFalse(scroller.isBlocked);
        int stopped = list.getFirstVisiblePosition();
        frames(1000);
        assertEquals(stopped, list.getFirstVisiblePosition());
    }

    @Test
    public void nearTheTopAtTheStartNothingScrolls() {
        ListView list = list();
        AutoScroller scroller = installedOn(list);
        // y = 10 is in the top zone, but the list is already at row 0, so there is nothing to
        // scroll toward.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 10);
        frames(1000);
        assertEquals(0, list.getFirstVisiblePosition());
        assertFalse(scroller.isBlocked);
    }

    @Test
    public void edgeZoneRules() {
        AutoScroller scroller = new AutoScroller(list());
        // Inside the zone: 1 - 50/200.
        assertEquals(0.75f, scroller.computeEdgeValue(50, 200), 1e-6f);
        // Outside the zone, and past the edge while no scroll runs.
        assertEquals(0f, scroller.computeEdgeValue(250, 200), 1e-6f);
        // A coordinate past the edge (-10) counts as 0 while no scroll runs. Once isBlocked is set
        // it gives the full value 1, unless the zone size is 0.
        assertEquals(0f, scroller.computeEdgeValue(-10, 200), 1e-6f);
        scroller.isBlocked = true;
        assertEquals(1f, scroller.computeEdgeValue(-10, 200), 1e-6f);
        assertEquals(0f, scroller.computeEdgeValue(50, 0), 1e-6f);
        scroller.isBlocked = false;

        // Size 1000, zone 200: 950 scrolls toward the end, 50 toward the start, 500 not at all;
        // speeds stay between the minimum and maximum.
        float down = scroller.computeTargetVelocity(1, 950, 1000, 1000);
        float up = scroller.computeTargetVelocity(1, 50, 1000, 1000);
        assertTrue(down > 0 && up < 0);
        assertEquals(-down, up, 1e-6f);
        assertEquals(0f, scroller.computeTargetVelocity(1, 500, 1000, 1000), 1e-6f);
        // On axis 1, a last argument of 1 clamps the result to minVelocity, and 100000 clamps it
        // to maxVelocity.
        assertEquals(scroller.minVelocity[1], scroller.computeTargetVelocity(1, 999, 1000, 1), 1e-6f);
        assertEquals(scroller.maxVelocity[1], scroller.computeTargetVelocity(1, 1000, 1000, 100000), 1e-6f);
    }
}
