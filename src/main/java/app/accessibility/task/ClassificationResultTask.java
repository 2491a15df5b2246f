/*
 * Runnable that finishes a full-frame classification on the service's main handler: null scores
 * show a capture-failed toast, and any other scores are logged as a detection.
 */
package app.accessibility.task;

import com.melvonor.app.R;

import android.widget.Toast;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

public final class ClassificationResultTask implements Runnable {

    public final float[] scores;

    public final StrongerAccessibilityService service;

    public final String tier;

    public final int level;

    public final String packageName;

    public final long startedAt;

    public ClassificationResultTask(float[] scores, StrongerAccessibilityService strongerAccessibilityService, String tier, int level, String packageName, long startedAt) {
        this.scores = scores;
        this.service = strongerAccessibilityService;
        this.tier = tier;
        this.level = level;
        this.packageName = packageName;
        this.startedAt = startedAt;
    }

    @Override
    public final void run() {
        StrongerAccessibilityService strongerAccessibilityService = this.service;
        String tier = this.tier;
        float[] scores = this.scores;
        if (scores == null) {
            Toast.makeText(strongerAccessibilityService, R.string.capture_failed, Toast.LENGTH_SHORT).show();
        } else {
            // A whole-frame result has no region, so the bounds are null and the unsafe flag is
            // always false; the verdict rests on the scores and level alone.
            strongerAccessibilityService.logDetection(tier, this.level, this.packageName, scores, null, false, this.startedAt);
        }
    }
}
