/*
 * Two unrelated jobs selected by $id, with owner, payload and extra cast per branch. Id 0
 * reconciles the service's tracked regions with fresh candidate rectangles by overlap and rebuilds
 * pendingRects. When no analysis is running and the timing gates allow, it posts the due nodes to
 * AccessibilityTask. Id 1 gives the executor to a loader and, on any failure, reports to the
 * callback and shuts the executor down.
 */
package app.accessibility.task;

import kotlin.collections.CollectionsKt;

import U.s_2;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Tareas: 0 reconcilia las regiones seguidas con los candidatos y lanza el análisis, 1 carga los metadatos de EmojiCompat. */
public final class RectTrackingTask implements Runnable {
    public final int $id;
    /**
     * These three fields hold the service, expected package and candidate list for id 0, and the
     * loader, callback and executor otherwise.
     */
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public RectTrackingTask(Object ownerObj, Object payloadObj, Object extraObj, int id) {
        this.$id = id;
        this.owner           = ownerObj;
        this.payload = payloadObj;
        this.extra = extraObj;
    }

    @Override
    public final void run() {
        switch ($id) {
            case 0:
                StrongerAccessibilityService service = (StrongerAccessibilityService) owner;
                List candidates = (List) this.extra;
                // Cleared before any early return, so the flag resets even when this result is
                // discarded.
                service.scanPending = false;
                String expectedPkg = (String) this.payload;
                // A null expected package skips the check, and a null lastPackage also lets the
                // result through; only a different package marks the scan as stale.
                if (expectedPkg != null) {
                    String lastPkg = service.lastPackage;
                    if (lastPkg != null && !expectedPkg.equals(lastPkg)) return;
                }
                long now = System.currentTimeMillis();
                // Sin detección activa o con un paquete excluido no se toca nada.
                if (!service.detectionActive || service.isTrustedPackage(service.lastPackage)
                        || StrongerAccessibilityService.isBrowser(service.lastPackage)) {
                    return;
                }
                // With no candidates, all tracking is dropped and blur state is reset, so nothing
                // stays covered.
                if (candidates.isEmpty()) {
                    ArrayList pending = service.pendingRects;
                    if (!pending.isEmpty()) {
                        pending.clear();
                        service.overlay.clearOverlayViews();
                    }
                    service.blurVisible = false;
                    service.blurFrames = 0;
                    service.overlay.updateVisibility(false, null, true);
                    return;
                }
                // Working copy, so removing matched candidates leaves the caller's list untouched.
                ArrayList newCandidates = new ArrayList(candidates);
                ArrayList matched = new ArrayList();
                // Edge tolerance of 6 dp in pixels; at a density of 3.0 that is 18 px.
                int jitterPx = (int) TypedValue.applyDimension(1, 6, service.getResources().getDisplayMetrics());
                // Greedy matching in pendingRects order, so an earlier node can claim a candidate
                // that a later node overlaps more.
                for (TrackedNode trackedNode : (ArrayList<TrackedNode>) service.pendingRects) {
                    Rect tracked = trackedNode.bounds;
                    Rect bestMatch = null;
                    double bestIou = 0.0;
                    for (Rect candidate : (ArrayList<Rect>) newCandidates) {
                        int upperLeftX = Math.max(tracked.left, candidate.left);
                        int upperLeftY = Math.max(tracked.top, candidate.top);
                        int lowerRightX = Math.min(tracked.right, candidate.right);
                        int lowerRightY = Math.min(tracked.bottom, candidate.bottom);
                        if (lowerRightX > upperLeftX && lowerRightY > upperLeftY) {
                            int intersectionArea = (lowerRightX - upperLeftX) * (lowerRightY - upperLeftY);
                            // The ratio divides by the smaller area, not the union. A 100x100 node
                            // inside a 200x200 candidate scores 10000/10000 = 1.0.
                            int minAreaUnion = Math.min(tracked.width() * tracked.height(), candidate.width() * candidate.height());
                            if (minAreaUnion > 0) {
                                double iou = intersectionArea / (double) minAreaUnion;
                                if (iou > bestIou) {
                                    bestIou = iou;
                                    bestMatch = candidate;
                                }
                            }
                        }
                    }
                    // Overlaps below 0.2 count as no match, and such a node is not carried into
                    // the rebuilt list.
                    bestMatch = bestIou >= 0.2d ? bestMatch : null;
                    if (bestMatch != null) {
                        // A node that stayed within jitterPx on every edge, was last seen before
                        // 300 ms past the last gesture, and is not already PENDING, goes back to
                        // PENDING.
                        if (Math.abs(bestMatch.left - trackedNode.bounds.left) <= jitterPx && Math.abs(bestMatch.top - trackedNode.bounds.top) <= jitterPx && Math.abs(bestMatch.right - trackedNode.bounds.right) <= jitterPx && Math.abs(bestMatch.bottom - trackedNode.bounds.bottom) <= jitterPx && trackedNode.lastSeen < service.lastGestureTime + 300 && trackedNode.state != TrackState.PENDING)
                            trackedNode.state = TrackState.PENDING;
                        trackedNode.bounds = bestMatch;
                        newCandidates.remove(bestMatch);
                        matched.add(trackedNode);
                    }
                }
                // Leftover candidates start as PENDING with lastSeen 0.
                for (Rect rect : (ArrayList<Rect>) newCandidates) {
                    TrackedNode node = new TrackedNode();
                    node.bounds = rect;
                    node.state = TrackState.PENDING;
                    node.lastSeen = 0L;
                    matched.add(node);
                }
                ArrayList localRects = service.pendingRects;
                localRects.clear();
                localRects.addAll(matched);
                service.updateUnsafeState(now);
                // Scheduling needs no analysis in flight, at least 250 ms since the last schedule
                // and at least 300 ms since the last gesture.
                if (service.classifying || now - service.lastScheduleTime < 250 || now - service.lastGestureTime < 300)
                    return;
                ArrayList due = new ArrayList();
                for (Object obj : service.pendingRects) {
                    TrackedNode node = (TrackedNode) obj;
                    // A node is due when it is PENDING and past its deadline, or SAFE and unseen
                    // for over 1500 ms (full screen) or 4000 ms (otherwise). For example, a
                    // full-screen SAFE node seen 2000 ms ago is due.
                    if ((node.state == TrackState.PENDING && now >= node.deadline) || (node.state == TrackState.SAFE && now - node.lastSeen > (service.isFullScreen(node.bounds) ? 1500L : 4000L)))
                        due.add(obj);
                }
                if (due.isEmpty())
                    return;
                service.lastScheduleTime = now;
                // OverlayUpdateTask id 1 clears classifying again when a current result arrives.
                service.classifying = true;
                service.classifyStartTime = now;
                // Passed on with the due nodes; OverlayUpdateTask id 1 ignores results whose count
                // differs from the service's value at that time.
                int executorRecreateCount = service.executorRecreateCount;
                List pendingRectsOnly = new ArrayList();
                for (Object obj2 : due) {
                    if (((TrackedNode) obj2).state == TrackState.PENDING)
                        pendingRectsOnly.add(obj2);
                }
                List pendingBounds = new ArrayList(CollectionsKt.collectionSizeOrDefault(pendingRectsOnly, 10));
                Iterator pendingIterator = pendingRectsOnly.iterator();
                while (pendingIterator.hasNext())
                    pendingBounds.add(new Rect(((TrackedNode) pendingIterator.next()).bounds));
                service.mainHandler.postDelayed(new AccessibilityTask(service, due, executorRecreateCount, 1), 0);
                return;
            default:
                C0.d loader = (C0.d) owner;
                T0.c_2 onInitialized = (T0.c_2) payload;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) extra;
                try {
                    Context context = (Context) loader.b;
                    U.g_2 config = T0.c_2.g(context);
                    // A null config goes through the same failure path as any other error.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    s_2 metadataLoader = (s_2) (U.j_2) config.b;
                    synchronized (metadataLoader.d) {
                        metadataLoader.f = executor;
                    }
                    ((U.j_2) config.b).n(new U.m_2(onInitialized, executor));
                } catch (Throwable throwable) {
                    onInitialized.w(throwable);
                    executor.shutdown();
                }
                return;
        }
    }
}
