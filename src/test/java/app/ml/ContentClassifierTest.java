/*
 * Checks ContentClassifier's static state: an interpreter that must be set before classifying, a
 * threshold that computeThreshold derives from a sensitivity, and the preset levels table. The
 * tests load the bundled model asset into a TensorFlow Lite interpreter and classify a synthetic
 * frame both as a region and as a whole. After each test both statics are reset, so no setting
 * leaks into the next test. Native graphics mode makes the canvas drawing produce real pixels.
 */
package app.ml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.InputStream;
import java.nio.MappedByteBuffer;

import kotlin.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import support.InterpreterOptions;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentClassifierTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // Restores the default: no interpreter, and the threshold for sensitivity 45, the middle
        // preset.
        ContentClassifier.interpreter = null;
        ContentClassifier.threshold = ContentClassifier.computeThreshold(45);
    }

    /** Left half in skin tones, right half blue: the stand-in scores it explicit 0.5. */
    private static Bitmap halfSkinFrame() {
        Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(30, 60, 200));
        // The clip limits the second fill to the left 100 columns, leaving the right half blue.
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.rgb(220, 170, 140));
        return frame;
    }

    private void loadInterpreter() throws Exception {
        ContentClassifier.interpreter = new org.tensorflow.lite.Interpreter(ContentClassifier.loadModelBuffer(context), new InterpreterOptions());
    }

    @Test
    public void explicitRegionIsUnsafeAndSensitivityMovesTheFrameVerdict() throws Exception {
        loadInterpreter();
        Bitmap frame = halfSkinFrame();
        Pair region = ContentClassifier.classifyRegion(frame, "region", new Rect(0, 0, 100, 100));
        assertEquals(Boolean.TRUE, region.getFirst());
        // Scores at indexes 3 and 4 together take nearly all of the region's probability.
        assertEquals(1f, ((float[]) region.getSecond())[3] + ((float[]) region.getSecond())[4], 0.01f);

        Pair whole = ContentClassifier.classify(frame, null);
        assertEquals(5, ((float[]) whole.getFirst()).length);
        // At the default 0.55 threshold the whole frame is not flagged. levels[2] is above 60,
        // which gives a threshold below 0.4, and the same frame then clears it.
        assertEquals(Boolean.FALSE, whole.getSecond());
        ContentClassifier.threshold = ContentClassifier.computeThreshold(ContentClassifier.levels[2]);
        assertEquals(Boolean.TRUE, ContentClassifier.classify(frame, null).getSecond());
    }

    @Test
    public void noInterpreterGivesNoVerdict() {
        // With no interpreter, both entry points return null instead of a verdict.
        assertNull(ContentClassifier.classify(halfSkinFrame(), null));
        assertNull(ContentClassifier.classifyRegion(halfSkinFrame(), "region", new Rect(0, 0, 10, 10)));
    }

    @Test
    public void presetsMapToLevelsAndFallingThresholds() {
        int[] expectedLevels = {0, 1, 2};
        for (int position = 0; position < 3; position++) {
            int sensitivity = ContentClassifier.levels[position];
            // The presets fall in three bands: levels[0] at most 35, levels[1] from 36 to 60, and
            // levels[2] above 60.
            assertEquals(expectedLevels[position], sensitivity <= 35 ? 0 : sensitivity <= 60 ? 1 : 2);
        }
        assertEquals(45, ContentClassifier.levels[1]);
        // The threshold falls linearly as 1 − sensitivity/100: 45 gives 0.55, 10 gives 0.9 and 90
        // gives 0.1.
        assertEquals(0.55f, ContentClassifier.computeThreshold(45), 1e-6f);
        assertTrue(ContentClassifier.computeThreshold(ContentClassifier.levels[0])
                > ContentClassifier.computeThreshold(ContentClassifier.levels[2]));
        assertEquals(0.9f, ContentClassifier.computeThreshold(10), 1e-6f);
        assertEquals(0.1f, ContentClassifier.computeThreshold(90), 1e-6f);
    }

    @Test
    public void modelFileLoadsFromTheAssets() throws Exception {
        byte[] expected;
        try (InputStream in = context.getAssets().open(ContentClassifier.MODEL_ASSET)) {
            expected = in.readAllBytes();
        }
        MappedByteBuffer model = ContentClassifier.loadModelBuffer(context);
        // Every byte left in the mapped buffer must match the raw asset stream.
        byte[] mapped = new byte[model.remaining()];
        model.get(mapped);
        assertArrayEquals(expected, mapped);
        assertFalse(expected.length == 0);
    }
}
