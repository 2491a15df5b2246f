/*
 * Grabs the latest captured screen frame for the stored timestamp and passes it to the callback. A
 * capture exception is logged under the StrongerAccessibility tag and becomes a null frame, so the
 * callback runs exactly once either way and must accept null.
 */
package app.accessibility.task;

import kotlin.jvm.functions.Function1;

import android.graphics.Bitmap;
import android.util.Log;

import com.melvonor.app.capture.LegacyScreenCaptureService;

import app.capture.LegacyCaptureFrames;

/** Captura el último frame en un hilo de trabajo y lo entrega al callback. */
public final class CaptureFrameTask implements Runnable {
    public final long timestamp;
    /**
     * Receives a Bitmap or null, on whatever thread runs this task.
     */
    public final Function1 callback;

    public CaptureFrameTask(long timestamp, long time, Function1 callback) {
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public final void run() {
        long millis = this.timestamp;
        Bitmap frame = null;
        Function1 onResult = this.callback;
        try {
            LegacyScreenCaptureService service = LegacyScreenCaptureService.instance;
            frame = LegacyCaptureFrames.captureLatestFrame(millis);
        } catch (Exception e1) {
            Log.w("StrongerAccessibility", "captureLatestFrame() falló: " + e1.getMessage());
        }
        System.currentTimeMillis();
        onResult.invoke(frame);
    }
}
