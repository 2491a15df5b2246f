/*
 * Checks MosaicDetector.detect. It returns FlaggedVerdict.INSTANCE for a frame made of flat colour
 * blocks, and an empty list for a noisy photo-like frame, a flat frame or a ruled grid. frame()
 * builds 256×256 test images from a fixed seed, so every run sees the same pixels.
 */
package app.mosaic;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.classifier.FlaggedVerdict;

import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicDetectorTest {
    private static final int SIZE = 256;

    private static Bitmap frame(int block, boolean noise) {
        Random random = new Random(7);
        // One extra block per row and column keeps the index in range when 256 is not a multiple
        // of block. With block 16 that is 17×17 = 289 colours, of which 16×16 are used.
        int[] blocks = new int[(SIZE / block + 1) * (SIZE / block + 1)];
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Noise changes every channel at every pixel, so there are no flat blocks for the
                // detector to find.
                pixels[y * SIZE + x] = noise
                        ? Color.rgb((x + random.nextInt(40)) & 255, (y + random.nextInt(40)) & 255, random.nextInt(256))
                        : blocks[(y / block) * (SIZE / block + 1) + x / block];
            }
        }
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void mosaicFrameIsFlaggedAndPhotoLikeIsNot() {
        assertSame(FlaggedVerdict.INSTANCE, MosaicDetector.detect(frame(16, false)));
        Object photo = MosaicDetector.detect(frame(16, true));
        // A frame that is not flagged comes back as a List, empty here.
        assertTrue(photo instanceof List && ((List) photo).isEmpty());
    }

    @Test
    public void flatFramesAndRuledLinesAreNotMosaic() {
        Bitmap flat = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.WHITE);
        assertTrue(((List) MosaicDetector.detect(flat)).isEmpty());
        // One-pixel rules every 16 px change twice per rule, one pixel apart.
        Bitmap ruled = flat.copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x += 16) {
                ruled.setPixel(x, y, Color.BLACK);
                // Swapping the arguments draws the horizontal rules as well, making a grid with
                // the same 16 px spacing as the mosaic, which still must not be flagged.
                ruled.setPixel(y, x, Color.BLACK);
            }
        }
        assertTrue(((List) MosaicDetector.detect(ruled)).isEmpty());
    }
}
