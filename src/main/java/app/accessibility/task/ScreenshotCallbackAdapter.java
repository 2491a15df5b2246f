/*
 * Adapts the platform screenshot callback to a Function1 that receives a software ARGB_8888 Bitmap
 * or null. Both failure and success invoke the callback exactly once.
 */
package app.accessibility.task;

import kotlin.jvm.functions.Function1;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;

/** Convierte un ScreenshotResult en Bitmap ARGB y lo entrega al callback
 *  (null si la plataforma falla o el buffer no se puede leer). */
public final class ScreenshotCallbackAdapter implements AccessibilityService.TakeScreenshotCallback {
    public final Function1 callback;

    public ScreenshotCallbackAdapter(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(int errorCode) {
        // The error code is discarded; callers only see null.
        callback.invoke(null);
    }

    @Override
    public final void onSuccess(AccessibilityService.ScreenshotResult screenshotResult) {
        Bitmap bitmap = null;
        try {
            Bitmap wrapped = Bitmap.wrapHardwareBuffer(
                    screenshotResult.getHardwareBuffer(), screenshotResult.getColorSpace());
            if (wrapped != null) {
                bitmap = wrapped.copy(Bitmap.Config.ARGB_8888, false);
            }
        } catch (Exception ignored) {
        } finally {
            // Closed on every success path, even if wrapping or copying threw; the bitmap passed
            // on is the separate ARGB copy.
            screenshotResult.getHardwareBuffer().close();
        }
        callback.invoke(bitmap);
    }
}
