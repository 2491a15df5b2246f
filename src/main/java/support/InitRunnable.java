/*
 * Runs one-off startup work for the accessibility service, chosen by a kind code. Only kind 1 does
 * anything, and only while the service still reports that it is running.
 */
package support;

import android.os.Build;

import com.melvonor.app.accessibility.StrongerAccessibilityService;
import com.melvonor.app.capture.LegacyScreenCaptureService;

/**
 * Posted by the accessibility service 250 ms after it connects (kind 1): starts detection, which
 * RectTrackingTask waits for, notes whether frames can be captured, and runs a first poll.
 */
public final class InitRunnable implements Runnable {
    public final int kind;
    public final StrongerAccessibilityService service;

    public InitRunnable(int kind, StrongerAccessibilityService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        // The run is delayed, so the service may have stopped in the meantime. In that case
        // nothing is switched on.
        if (kind == 1 && StrongerAccessibilityService.isRunning) {
            service.detectionActive = true;
            // From API 30 this is always true. Below it, it depends on whether
            // LegacyScreenCaptureService has a live instance.
            service.captureAllowed = Build.VERSION.SDK_INT >= 30 || LegacyScreenCaptureService.instance != null;
            service.poll(System.currentTimeMillis());
        }
    }
}
