/*
 * Seek-bar listener for the classifier's sensitivity. While the bar moves, it only updates the
 * label. On release, it saves a preset level to the stronger_settings preferences and recomputes
 * ContentClassifier's shared threshold from that level.
 */
package app.mainscreen;

import android.content.Context;
import android.widget.SeekBar;

import com.melvonor.app.MainActivity;

import app.ml.ContentClassifier;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class SensitivitySeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;

    public SensitivitySeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
        Intrinsics.checkNotNullParameter(bar, "bar");
        this.activity.updateSensitivityLabel(value);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        Intrinsics.checkNotNullParameter(bar, "bar");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        Intrinsics.checkNotNullParameter(bar, "bar");
        Context context = this.activity;
        int progress = bar.getProgress();
        // Map the bar position to a preset level, kept within 10..90
        int sensitivity = RangesKt.coerceIn(ContentClassifier.levels[RangesKt.coerceIn(progress, 0, 2)], 10, 90);
        context.getSharedPreferences("stronger_settings", 0).edit().putInt("sensitivity", sensitivity).apply();
        // The static threshold changes right away, so the classifier does not have to reread
        // preferences.
        ContentClassifier.threshold = ContentClassifier.computeThreshold(sensitivity);
    }
}
