/*
 * Receives a captured screen frame and runs the whole-image classifier on it. It then posts the
 * outcome to the service's main handler as a ClassificationResultTask, carrying along the tier,
 * level, package and start time captured by AnalyzeScreenLambda.
 */
package app.accessibility.task;

import android.graphics.Bitmap;

import app.ml.ContentClassifier;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BitmapClassifyLambda extends Lambda implements Function1 {

    public final StrongerAccessibilityService service;

    public final String tier;

    public final int level;

    public final String packageName;

    public final long startedAt;

    public BitmapClassifyLambda(StrongerAccessibilityService strongerAccessibilityService, String tier, int level, String packageName, long startedAt) {
        super(1);
        this.service = strongerAccessibilityService;
        this.tier = tier;
        this.level = level;
        this.packageName = packageName;
        this.startedAt = startedAt;
    }

    @Override
    public final Object invoke(Object obj) {
        float[] result;
        Bitmap bitmap = (Bitmap) obj;
        float[] scores = null;
        // A null bitmap, a null classification or any exception from the classifier leaves scores
        // null, which the posted task reports as a failed capture instead of logging it.
        if (bitmap != null) {
            try {
                Pair classification = ContentClassifier.classify(bitmap, null);
                if (classification != null) {
                    result = (float[]) classification.getFirst();
                    scores = result;
                }
            } catch (Exception ignored) {
            }
        }
        StrongerAccessibilityService strongerAccessibilityService = this.service;
        // Posting hands the result to the handler's thread, where the toast or the logDetection
        // call runs.
        strongerAccessibilityService.mainHandler.post(new ClassificationResultTask(scores, strongerAccessibilityService, this.tier, this.level, this.packageName, this.startedAt));
        return Unit.INSTANCE;
    }
}
