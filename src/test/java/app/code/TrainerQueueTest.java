/*
 * Checks that TrainerQueue.loadQueue reads trainer_queue.json from the app's files directory as a
 * JSON array. A missing file, or text that is not a JSON array, gives an empty array instead of an
 * error.
 */
package app.code;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrainerQueueTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void writeQueue(String text) throws Exception {
        // Writes the very file loadQueue reads, replacing whatever was there.
        Files.write(new File(context.getFilesDir(), "trainer_queue.json").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsAnExistingQueue() throws Exception {
        writeQueue("[{\"tier\":\"min\"},{\"tier\":\"ultra\"}]");
        JSONArray queue = TrainerQueue.loadQueue(context);
        assertEquals(2, queue.length());
        assertEquals("ultra", queue.getJSONObject(1).getString("tier"));
    }

    @Test
    public void missingOrBrokenQueueIsEmpty() throws Exception {
        // Nothing has been written yet in this test, so the file is absent.
        assertEquals(0, TrainerQueue.loadQueue(context).length());
        writeQueue("{not a queue");
        assertEquals(0, TrainerQueue.loadQueue(context).length());
    }
}
