/*
 * Loads a queue stored as a JSON array in trainer_queue.json, inside the app's private files
 * directory. It also holds a fixed list of four tier strings and a shared lock object.
 */
package app.code;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import org.json.JSONArray;

public abstract class TrainerQueue {
    public static final List TIERS = CollectionsKt.listOf(new String[]{"min", "strict", "ultra", "never"});

    public static final Object LOCK = new Object();

    // Returns an empty array when the queue file is missing or cannot be read.
    public static JSONArray loadQueue(Context context) {
        try {
            File file = new File(context.getFilesDir(), "trainer_queue.json");
            // A missing file counts as an empty queue, not an error.
            if (!file.exists()) return new JSONArray();
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(fis, Charsets.UTF_8);
            String text;
            // This works like Kotlin's use(): if the read throws, the reader is closed with that
            // throwable kept as the primary one, then it is rethrown and caught below.
            try {
                text = TextStreamsKt.readText(reader);
            } catch (Throwable t) {
                CloseableKt.closeFinally(reader, t);
                throw t;
            }
            CloseableKt.closeFinally(reader, null);
            // Text that is not a JSON array makes JSONArray throw, which the catch below also
            // turns into an empty array.
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
