/*
 * Turns the newest frame of the capture service's ImageReader into a Bitmap the size of the
 * screen. It sleeps for the delay first, then reads the shared static instance, and returns null
 * when there is no service, reader or frame yet.
 */
package app.capture;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;

import com.melvonor.app.capture.LegacyScreenCaptureService;

import java.nio.ByteBuffer;

/** Reads the latest frame of the legacy capture service as a Bitmap, after waiting delay ms. */
public final class LegacyCaptureFrames {
    private LegacyCaptureFrames() {
    }

    public static Bitmap captureLatestFrame(long delay) throws InterruptedException {
        if (delay > 0) {
            Thread.sleep(delay);
        }
        LegacyScreenCaptureService service = LegacyScreenCaptureService.instance;
        ImageReader reader = service != null ? service.reader : null;
        if (reader == null) {
            return null;
        }
        try (Image image = reader.acquireLatestImage()) {
            if (image == null) {
                return null;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // A row may carry padding, so the first bitmap is as wide as the stride in pixels: a
            // 4352-byte stride with 4-byte pixels gives 1088, which the crop below trims back to
            // the image width.
            int rowPixels = plane.getRowStride() / plane.getPixelStride();
            Bitmap padded = Bitmap.createBitmap(rowPixels, image.getHeight(), Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            return Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        }
    }
}
