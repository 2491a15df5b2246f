/*
 * Runs the bundled image model over a frame or a cut-out of it and decides whether the result is
 * unsafe. The shared interpreter must be set before any classification; until then both classify
 * methods return null. run scales the image to the model's input, packs it as floats and returns
 * five scores. isUnsafe sums those scores and compares the sum with the static threshold, so a new
 * threshold applies from the next call.
 */
package app.ml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import kotlin.Pair;

/**
 * The content classifier (also called NsfwModel and Sensitivity by its callers): the interpreter
 * that the accessibility service loads once, the live cut-off taken from the stored sensitivity,
 * and the classification of a whole frame or one region of it.
 */
public abstract class ContentClassifier {
    /** The model file that the app ships in its assets. */
    public static final String MODEL_ASSET = "nsfw.tflite";

    /** The interpreter's input is a square RGB image of this side, as floats in 0..1. */
    public static final int INPUT_SIZE = 224;

    /** Sensitivity presets of the sensitivity bar, positions 0..2 (levels 0, 1 and 2). */
    public static final int[] levels = {25, 45, 75};

    /**
     * Null until it is set from outside; run reads it once into a local, so a reassignment does
     * not affect a call already under way.
     */
    public static org.tensorflow.lite.Interpreter interpreter;

    /** Explicit content at or above this score is unsafe; the default sensitivity is 45. */
    public static float threshold = computeThreshold(45);

    /** A higher sensitivity (10..90) gives a lower cut-off: 10 gives 0.90, 90 gives 0.10. */
    public static float computeThreshold(int sensitivity) {
        // For the default 45: (100 - 45) / 100 gives 0.55.
        return (100 - sensitivity) / 100f;
    }

    /**
     * Maps the model file into memory. The asset is copied once into the app's files, since an
     * asset may be stored compressed and cannot always be mapped where it stands.
     */
    public static MappedByteBuffer loadModelBuffer(Context context) throws IOException {
        // The copy is kept and reused, so the asset is read only while the file is missing.
        File file = new File(context.getFilesDir(), MODEL_ASSET);
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(MODEL_ASSET);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        try (FileInputStream in = new FileInputStream(file)) {
            FileChannel channel = in.getChannel();
            // The mapping stays valid after the stream and its channel close at the end of this
            // block.
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        }
    }

    /** Whole frame (or the crop given): (scores, unsafe), null without an interpreter. */
    public static Pair classify(Bitmap bitmap, Rect crop) {
        float[] scores = run(bitmap, crop);
        return scores == null ? null : new Pair(scores, isUnsafe(scores));
    }

    /** One region of a frame: (unsafe, scores), null without an interpreter. */
    public static Pair classifyRegion(Bitmap bitmap, String kind, Rect region) {
        float[] scores = run(bitmap, region);
        if (scores == null) {
            return null;
        }
        // Scores of 0.1, 0.3 and 0.2 in slots 1, 3 and 4 log explicit=0.6.
        Log.d("NsfwClassifier", kind + " " + region.toShortString() + " explicit=" + explicit(scores));
        return new Pair(isUnsafe(scores), scores);
    }

    /** Scores in the order [drawing, hentai, neutral, porn, sexy]: explicit is 1 + 3 + 4. */
    static float explicit(float[] scores) {
        return scores[1] + scores[3] + scores[4];
    }

    static boolean isUnsafe(float[] scores) {
        // The test is inclusive: with the default cut-off of 0.55, a sum of exactly 0.55 is
        // unsafe.
        return explicit(scores) >= threshold;
    }

    private static float[] run(Bitmap bitmap, Rect crop) {
        org.tensorflow.lite.Interpreter model = interpreter;
        if (model == null) {
            return null;
        }
        // The crop must lie inside the bitmap, or createBitmap throws.
        Bitmap source = crop == null ? bitmap
                : Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        Bitmap scaled = Bitmap.createScaledBitmap(source, INPUT_SIZE, INPUT_SIZE, true);
        int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];
        scaled.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
        // Three 4-byte floats per pixel: 224 × 224 × 12 = 602112 bytes, in native byte order.
        ByteBuffer input = ByteBuffer.allocateDirect(pixels.length * 3 * 4).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            // Red, green and blue go in that order, each scaled to 0..1; alpha is dropped.
            input.putFloat(((pixel >> 16) & 255) / 255f);
            input.putFloat(((pixel >> 8) & 255) / 255f);
            input.putFloat((pixel & 255) / 255f);
        }
        float[][] output = new float[1][5];
        // Every caller shares one interpreter, so runs on it are serialised.
        synchronized (model) {
            model.run(input, output);
        }
        return output[0];
    }
}
