/*
 * Handles a request to analyze the current screen for one tier string or, in its second form,
 * forwards the call to a stored no-argument function. For analysis it reads the sensitivity
 * setting and looks for the largest tracked region that already has classifier scores. If it finds
 * one, it logs that region at once through the service. If it finds none, it either warns that no
 * media is visible or captures a frame and hands it to BitmapClassifyLambda, which finishes the
 * work asynchronously. The start time it records first goes with the request into logDetection.
 */
package app.accessibility.task;

import com.melvonor.app.R;

import android.graphics.Rect;
import android.widget.Toast;

import app.lambdas.DefaultSupplier;
import kotlin.ranges.RangesKt;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AnalyzeScreenLambda extends Lambda implements Function1 {

    /**
     * Selects the behaviour: 0 analyzes the screen with target as the service, and 1 treats target
     * as a Function0 and returns its result.
     */
    public final int kind;

    public final Object target;

    /**
     * Builds the forwarding form, whose invoke returns whatever DefaultSupplier.INSTANCE yields
     * when called as a Function0.
     */
    public AnalyzeScreenLambda() {
        super(1);
        this.kind = 1;
        this.target = DefaultSupplier.INSTANCE;
    }

    public AnalyzeScreenLambda(StrongerAccessibilityService strongerAccessibilityService) {
        super(1);
        this.kind = 0;
        this.target = strongerAccessibilityService;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The argument must be a non-null tier string, and it is passed unchanged either
                // to logDetection or to the frame callback.
                String tier = (String) obj;
                Intrinsics.checkNotNullParameter(tier, "it");
                StrongerAccessibilityService strongerAccessibilityService = (StrongerAccessibilityService) this.target;
                // Taken before any work, so the logged timing covers the region search and any
                // capture and classification that follow.
                long startedAt = System.currentTimeMillis();
                // The stored value, or 45 when unset, is clamped to 10..90, so a stored 5 is read
                // as 10 and a stored 120 as 90.
                int sensitivity = RangesKt.coerceIn(strongerAccessibilityService.getSharedPreferences("stronger_settings", 0).getInt("sensitivity", 45), 10, 90);
                // The clamped value maps to a level: 10..35 gives 0, 36..60 gives 1 and 61..90
                // gives 2, so the default 45 gives level 1.
                int level = sensitivity <= 35 ? 0 : sensitivity <= 60 ? 1 : 2;
                String packageName = strongerAccessibilityService.foregroundPackage;
                ArrayList trackedNodes = strongerAccessibilityService.pendingRects;
                ArrayList scoredNodes = new ArrayList();
                // Only nodes whose scores were filled by an earlier region classification are
                // candidates; nodes without scores are ignored here whatever their state.
                for (Object node : trackedNodes) {
                    if (((TrackedNode) node).scores != null) {
                        scoredNodes.add(node);
                    }
                }
                // Pick the scored node with the largest area
                Iterator iterator = scoredNodes.iterator();
                // Areas are multiplied as long so large bounds cannot overflow int. The strict
                // comparison keeps the earliest node on ties, so two 100x50 nodes leave the first
                // one chosen. An empty list leaves largest null.
                Object largest;
                if (!iterator.hasNext()) {
                    largest = null;
                } else {
                    largest = iterator.next();
                    if (iterator.hasNext()) {
                        TrackedNode firstNode = (TrackedNode) largest;
                        long maxArea = (long) firstNode.bounds.width() * firstNode.bounds.height();
                        do {
                            Object candidate = iterator.next();
                            TrackedNode candidateNode = (TrackedNode) candidate;
                            long area = (long) candidateNode.bounds.width() * candidateNode.bounds.height();
                            if (maxArea < area) {
                                maxArea = area;
                                largest = candidate;
                            }
                        } while (iterator.hasNext());
                    }
                }
                TrackedNode trackedNode = (TrackedNode) largest;
                if (trackedNode != null) {
                    float[] scores = trackedNode.scores;
                    // The filter above guarantees scores is non-null here.
                    Intrinsics.checkNotNull(scores);
                    // The bounds are copied into a new Rect, and the unsafe flag comes from the
                    // node's current tracking state rather than from classifying again.
                    strongerAccessibilityService.logDetection(tier, level, packageName, scores, new Rect(trackedNode.bounds), trackedNode.state == TrackState.UNSAFE, startedAt);
                } else {
                    // Browsers always require visible media. Other apps require it when listed in
                    // screenCapturePackages or when captureAllowed is false, so capture without
                    // media happens only for unlisted apps with capture allowed.
                    boolean requiresMedia = StrongerAccessibilityService.isBrowser(packageName);
                    if (!requiresMedia) {
                        Iterable packages = StrongerAccessibilityService.screenCapturePackages;
                        boolean contains;
                        // Membership is tested by contains for collections and by a manual index
                        // search otherwise; the overflow check guards the int counter in that
                        // search.
                        if (packages instanceof Collection) {
                            contains = ((Collection) packages).contains(packageName);
                        } else {
                            int index;
                            if (!(packages instanceof List)) {
                                Iterator packageIterator = packages.iterator();
                                index = 0;
                                while (true) {
                                    if (!packageIterator.hasNext()) {
                                        index = -1;
                                        break;
                                    }
                                    Object item = packageIterator.next();
                                    if (index < 0) {
                                        throw new ArithmeticException("Index overflow has happened.");
                                    }
                                    if (Intrinsics.areEqual(packageName, item)) {
                                        break;
                                    }
                                    index++;
                                }
                            } else {
                                index = ((List) packages).indexOf(packageName);
                            }
                            contains = index >= 0;
                        }
                        requiresMedia = contains || !strongerAccessibilityService.captureAllowed;
                    }
                    // When media is required but none is visible, the user gets only a short toast
                    // and nothing is logged; otherwise a frame is captured with zero delay and
                    // classified by BitmapClassifyLambda.
                    if (requiresMedia && !strongerAccessibilityService.hasVisibleMedia) {
                        Toast.makeText(strongerAccessibilityService, R.string.no_media_visible, Toast.LENGTH_SHORT).show();
                    } else {
                        strongerAccessibilityService.captureFrame(0L, new BitmapClassifyLambda(strongerAccessibilityService, tier, level, packageName, startedAt));
                    }
                }
                return Unit.INSTANCE;
            default:
                // In the forwarding form the argument is only checked for null and is then
                // discarded.
                Intrinsics.checkNotNullParameter(obj, "it");
                return ((Function0) this.target).invoke();
        }
    }
}
