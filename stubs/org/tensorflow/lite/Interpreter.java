/*
 * Stand-in for TensorFlow Lite's Interpreter, whose native part runs on Android only; the real
 * weights are not shipped either. It takes the model buffer and options like the real one and
 * answers run(input, output) for an image classifier of five classes in the order
 * [drawing, hentai, neutral, porn, sexy], by one plain rule: with f the share of input pixels in
 * skin tones (RGB floats in 0..1, r > 0.37, g > 0.16, b > 0.08, r > g, r > b, r - min(g, b) > 0.06),
 * porn = 0.7 f, sexy = 0.3 f, neutral = 1 - f, drawing = hentai = 0.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import support.InterpreterOptions;

public final class Interpreter {
    public final int numThreads;

    public Interpreter(ByteBuffer model, InterpreterOptions options) {
        if (model == null || model.capacity() == 0) {
            throw new IllegalArgumentException("The model buffer is empty.");
        }
        this.numThreads = options.numThreads;
    }

    public void run(Object input, Object output) {
        // Only a ByteBuffer input works here; TensorFlow Lite's run also takes Java arrays, which
        // this cast rejects.
        ByteBuffer bytes = (ByteBuffer) input;
        bytes.rewind();
        FloatBuffer pixels = bytes.asFloatBuffer();
        int count = pixels.remaining() / 3;
        int skin = 0;
        for (int i = 0; i < count; i++) {
            float r = pixels.get();
            float g = pixels.get();
            float b = pixels.get();
            if (r > 0.37f && g > 0.16f && b > 0.08f && r > g && r > b && r - Math.min(g, b) > 0.06f) {
                skin++;
            }
        }
        float f = count == 0 ? 0f : (float) skin / count;
        float[] scores = ((float[][]) output)[0];
        scores[0] = 0f;
        scores[1] = 0f;
        scores[2] = 1f - f;
        scores[3] = 0.7f * f;
        scores[4] = 0.3f * f;
    }
}
