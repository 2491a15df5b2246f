/*
 * Main-thread job with two branches picked by $id. Id 0 shows a toast with the new trainer-queue
 * size, or an unreadable-queue message when the count is negative. Id 1 applies one analysis pass.
 * It drops stale results and rebuilds the tier panel on detection. It then releases the
 * classifying gate and merges the bounds of UNSAFE tracked nodes. After that it may swipe past
 * full-screen content through a strike counter, or go back when three or more smaller unsafe
 * regions appear. Cooldowns, browsers and trusted packages suppress these gestures.
 */
package app.accessibility.task;

import com.melvonor.app.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.code.TierClickListener;
import app.code.TrainerQueue;
import app.fragment.TierShortcutPanel;
import app.overlay.BlockCounterOverlay;
import kotlin.Lazy;

/** Tareas: 0 muestra el tamaño de la cola de entrenamiento, 1 aplica el resultado del análisis. */
public final class OverlayUpdateTask implements Runnable {
    public final int $id;
    /**
     * Holds the tier name (a String) for id 0 and the detected flag (a Ref.BooleanRef) otherwise,
     * so the cast in run must match the id.
     */
    public final Serializable data;
    public final Serializable extra;
    /**
     * Holds the queue length for id 0, where negative means failure, and otherwise an
     * executorRecreateCount value to compare with the service's current one.
     */
    public final int count;
    public final StrongerAccessibilityService service;

    public OverlayUpdateTask(int count, StrongerAccessibilityService service, Serializable data, Serializable extra, int id) {
        this.$id = id;
        this.count = count;
        this.service = service;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch ($id) {
            case 0: {
                Context context = service;
                String tierName = (String) data;
                String levelName = (String) extra;
                int c = this.count;
                // Any negative count, such as the -1 from a failed write, selects the unreadable
                // message; zero is a valid size.
                String string = c < 0
                        ? context.getString(R.string.trainer_queue_unreadable)
                        : context.getString(R.string.trainer_sample_saved, tierName, levelName, Integer.valueOf(c));
                Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                Ref.BooleanRef detected = (Ref.BooleanRef) data;
                Ref.BooleanRef clearStrikes = (Ref.BooleanRef) extra;
                int prevExecutorCount = this.count;
                StrongerAccessibilityService service = this.service;
                // If executorRecreateCount changed, the whole result is ignored and no service
                // state changes, classifying included.
                if (prevExecutorCount != service.executorRecreateCount) {
                    return;
                } else {
                    // Set only for current results; RectTrackingTask returns early while
                    // detectionActive is false.
                    service.detectionActive = true;
                    long nowMs = System.currentTimeMillis();
                    service.updateUnsafeState(nowMs);
                    // On detection the tier panel is removed and rebuilt, which brings it back
                    // with fresh buttons.
                    if (detected.element) {
                        TierShortcutPanel tapCtrl = service.tapController;
                        if (tapCtrl != null) {
                            if ((LinearLayout) tapCtrl.windowView != null) tapCtrl.removeWindowView();
                            // Vuelve a montar el panel de niveles una vez quitado.
                            if ((LinearLayout) tapCtrl.windowView == null) {
                                Context panelContext = (Context) tapCtrl.context;
                                LinearLayout panel = new LinearLayout(panelContext);
                                panel.setOrientation(1);
                                panel.setAlpha(0.9F);
                                // labels and colors are indexed by tier position, so TIERS must
                                // hold at most four entries or get throws.
                                List labels = CollectionsKt.listOf(new Integer[]{R.string.tier_min, R.string.tier_strict, R.string.tier_ultra, R.string.tier_never});
                                List colors = CollectionsKt.listOf(new String[]{"#b91c1c", "#c2410c", "#7c3aed", "#15803d"});
                                Iterator tiers = TrainerQueue.TIERS.iterator();
                                int index = 0;
                                while (tiers.hasNext()) {
                                    int nextIndex = index + 1;
                                    String tier = (String) tiers.next();
                                    TextView button = new TextView(panelContext);
                                    button.setText(button.getContext().getString(((Number) labels.get(index)).intValue()));
                                    button.setTextColor(-1);
                                    button.setTextSize(2, 11.0F);
                                    button.setPadding(tapCtrl.dp(8), tapCtrl.dp(6), tapCtrl.dp(8), tapCtrl.dp(6));
                                    GradientDrawable background = new GradientDrawable();
                                    background.setCornerRadius(tapCtrl.dp(6));
                                    background.setColor(Color.parseColor((String) colors.get(index)));
                                    button.setBackground(background);
                                    // Each button hands its tier string, together with the panel
                                    // owner, to TierClickListener.
                                    button.setOnClickListener(new TierClickListener(tapCtrl, tier));
                                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
                                    buttonParams.bottomMargin = tapCtrl.dp(3);
                                    panel.addView(button, buttonParams);
                                    index = nextIndex;
                                }
                                WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(-2, -2, 2038, 40, -3);
                                windowParams.gravity = 8388629;
                                windowParams.x = tapCtrl.dp(4);
                                try {
                                    ((WindowManager) tapCtrl.windowManager).addView(panel, windowParams);
                                    tapCtrl.windowView = panel;
                                } catch (Exception e) {
                                    tapCtrl.windowView = null;
                                }
                            }
                        }
                    }
                    // Releases the gate that makes RectTrackingTask skip scheduling while an
                    // analysis is in flight.
                    service.classifying = false;
                    // The reset happens before the strike logic below, so strikes only build up
                    // across consecutive passes that leave this flag false.
                    if (clearStrikes.element) service.reelsStrikeCount = 0;
                    ArrayList pendingRects = service.pendingRects;
                    List candidates = new ArrayList();
                    // Only UNSAFE nodes take part; PENDING and SAFE regions never trigger a
                    // gesture here.
                    for (Object obj : pendingRects) {
                        if (((TrackedNode) obj).state == TrackState.UNSAFE) {
                            candidates.add(obj);
                        }
                    }
                    List list = new ArrayList(CollectionsKt.collectionSizeOrDefault(candidates, 10));
                    Iterator unsafeIterator = candidates.iterator();
                    while (unsafeIterator.hasNext()) {
                        list.add(((TrackedNode) unsafeIterator.next()).bounds);
                    }
                    // The checks below see the merged rectangles, not the raw node bounds.
                    List overlapping = StrongerAccessibilityService.mergeRects((ArrayList) list);
                    Lazy counter = service.blockCounter;
                    // The strike path needs a detection in this pass; the first full-screen merged
                    // rect decides the outcome and the method returns either way.
                    if (detected.element && !overlapping.isEmpty()) {
                        for (Rect rect : (List<Rect>) overlapping) {
                            if (service.isFullScreen(rect)) {
                                service.reelsStrikeCount++;
                                // Example: starting at 3, this pass makes 4, which exceeds 3. The
                                // count resets, tracked regions and overlay views are cleared, the
                                // global home action runs and a reels block is logged with the
                                // package.
                                if (service.reelsStrikeCount > 3) {
                                    service.reelsStrikeCount = 0;
                                    pendingRects.clear();
                                    service.overlay.clearOverlayViews();
                                    service.overlay.toggleControls(false);
                                    service.performGlobalAction(2);
                                    String lastPackage = service.lastPackage;
                                    ((BlockCounterOverlay) counter.getValue()).recordBlock("reels:" + (lastPackage != null ? lastPackage : ""));
                                    return;
                                }
                                // The strike was already counted, so passes that are throttled or
                                // excluded still advance toward the home action.
                                long now = System.currentTimeMillis();
                                // Swipes are spaced at least 1200 ms apart and are skipped in
                                // browsers and trusted packages.
                                if (now - service.lastReelsActionTime < 1200 || StrongerAccessibilityService.isBrowser(service.lastPackage) || service.isTrustedPackage(service.lastPackage)) {
                                    return;
                                }
                                service.lastReelsActionTime = now;
                                // The swipe runs 350 ms later on gestureHandler, through
                                // ServiceActionTask id 0.
                                service.gestureHandler.postDelayed(new ServiceActionTask(service, 0), 350);
                                return;
                            }
                        }
                    }
                    int i = 0;
                    if (!overlapping.isEmpty()) {
                        Iterator rectIterator = overlapping.iterator();
                        while (rectIterator.hasNext()) {
                            Rect rect = (Rect) rectIterator.next();
                            // Counts merged rects smaller than the screen; the overflow guard only
                            // matters past Integer.MAX_VALUE.
                            if (!service.isFullScreen(rect) && (i = i + 1) < 0) {
                                throw new ArithmeticException("Count overflow has happened.");
                            }
                        }
                    }
                    // Example: three separate partial-screen unsafe regions give i = 3. That
                    // triggers the global back action if at least 3000 ms have passed since the
                    // last one and the package is neither a browser nor trusted.
                    if (i >= 3) {
                        overlapping.size();
                        long now = System.currentTimeMillis();
                        if (now - service.lastProfileActionTime >= 3000 && !StrongerAccessibilityService.isBrowser(service.lastPackage) && !service.isTrustedPackage(service.lastPackage)) {
                            service.lastProfileActionTime = now;
                            pendingRects.clear();
                            service.overlay.clearOverlayViews();
                            service.overlay.toggleControls(false);
                            service.performGlobalAction(1);
                            String lastPackage = service.lastPackage;
                            ((BlockCounterOverlay) counter.getValue()).recordBlock("perfil:" + (lastPackage != null ? lastPackage : ""));
                            return;
                        }
                    }
                }
                return;
            }
        }
    }
}
