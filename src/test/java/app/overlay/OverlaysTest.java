/*
 * Exercises the app's floating windows under Robolectric: a persisted block counter, the blur
 * cover manager's rect and full-screen views, its control button, and the tier shortcut panel.
 * Each test checks both the object's own view fields and the shadow window manager's list of
 * attached views, so a removal is proven by that list going empty. UI updates that are posted to
 * the main looper are flushed by idling it before any text is read.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.code.TierClickListener;
import app.fragment.TierShortcutPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the views currently added through the application's window manager, read from its
     * Robolectric shadow. Every test compares against this list because the overlays add and
     * remove windows there, not inside an activity.
     */
    private List<View> windows() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void recordedBlocksRaiseTheShownCountAndOutliveTheInstance() {
        BlockCounterOverlay counter = new BlockCounterOverlay(context);
        counter.recordBlock("pornhub.com");
        counter.recordBlock("frase:porno");
        // recordBlock updates the label through the main looper, so without idling the text would
        // still show the old count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bloqueos: 2", counter.counterView.getText().toString());
        assertTrue(windows().contains(counter.counterView));

        // A second instance on the same context reads the stored count of 2, so the total outlives
        // the first object, and the third record then shows 3.
        BlockCounterOverlay restarted = new BlockCounterOverlay(context);
        assertEquals(2, restarted.count());
        restarted.recordBlock("reels:com.example");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bloqueos: 3", restarted.counterView.getText().toString());
    }

    @Test
    public void coversFollowRectsFullCoverAndRemoveAll() {
        BlurOverlayManager overlay = new BlurOverlayManager(context);
        // The second rect (0,300)-(400,500) becomes a window at y 300 with width 400 (right minus
        // left) and height 200 (bottom minus top).
        overlay.setRects(Arrays.asList(new Rect(0, 0, 100, 200), new Rect(0, 300, 400, 500)));
        assertEquals(2, overlay.rectViews.size());
        WindowManager.LayoutParams second = (WindowManager.LayoutParams) overlay.rectViews.get(1).getLayoutParams();
        assertEquals(300, second.y);
        assertEquals(400, second.width);
        assertEquals(200, second.height);
        assertTrue(windows().containsAll(overlay.rectViews));

        // An empty list detaches every rect window, leaving nothing in the window manager.
        overlay.setRects(Collections.emptyList());
        assertTrue(overlay.rectViews.isEmpty());
        assertTrue(windows().isEmpty());

        overlay.setFullCover(true);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, overlay.fullCoverView.getLayoutParams().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, overlay.fullCoverView.getLayoutParams().height);
        // The full cover, the state view and one more rect are all attached before removeAllViews,
        // so the final empty check covers every kind of view the manager owns.
        overlay.showState(true, "com.android.chrome", true);
        overlay.setRects(Collections.singletonList(new Rect(10, 10, 20, 20)));
        overlay.removeAllViews();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void theOverlayControlCallsTheListener() {
        BlurOverlayManager overlay = new BlurOverlayManager(context);
        // A one-element array lets the lambda count its calls.
        int[] calls = {0};
        overlay.listener = () -> {
            calls[0]++;
            return Unit.INSTANCE;
        };
        // Setting a rect shows the control view alongside the cover, which is what makes
        // controlsView non-null and clickable.
        overlay.setRects(Collections.singletonList(new Rect(0, 0, 50, 50)));
        overlay.controlsView.performClick();
        assertEquals(1, calls[0]);

        // Without permission to show controls, covering shows none.
        overlay.showState(false, null, false);
        overlay.setRects(Collections.singletonList(new Rect(0, 0, 50, 50)));
        assertNull(overlay.controlsView);
    }

    @Test
    public void tierTapReachesThePanelCallbackAndThePanelComesOff() {
        List<Object> tiers = new ArrayList<>();
        TierShortcutPanel panel = new TierShortcutPanel(context, tier -> {
            tiers.add(tier);
            return Unit.INSTANCE;
        });
        LinearLayout view = new LinearLayout(context);
        TextView button = new TextView(context);
        button.setOnClickListener(new TierClickListener(panel, "strict"));
        view.addView(button);
        // The test attaches the window itself and stores it in windowView, so removeWindowView has
        // a view to detach.
        panel.windowManager.addView(view, new WindowManager.LayoutParams(-2, -2, 2038, 40, -3));
        panel.windowView = view;

        // TierClickListener passes its tier string to the panel, which forwards it to the callback
        // given at construction.
        button.performClick();
        assertEquals(Collections.singletonList("strict"), tiers);

        panel.removeWindowView();
        assertNull(panel.windowView);
        assertTrue(windows().isEmpty());
    }
}
