/*
 * Appends one labelled JSON sample to the trainer queue file, then reports the resulting queue
 * length on the main thread. The read, append and write all happen under TrainerQueue.LOCK, so
 * writers that share that lock cannot interleave and lose samples. Any failure, including a null
 * json caught by checkNotNull, leaves count at -1. OverlayUpdateTask id 0 then shows the
 * unreadable-queue message, so a toast is posted even on failure.
 */
package app.accessibility.task;

import kotlin.jvm.internal.Intrinsics;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

import app.code.TrainerQueue;

public final class JsonLengthTask implements Runnable {
    public final StrongerAccessibilityService service;
    public final JSONObject json;
    public final String tierName;
    public final String levelName;

    public JsonLengthTask(StrongerAccessibilityService service, JSONObject json, String tierName, String levelName) {
        this.service = service;
        this.json = json;
        this.tierName = tierName;
        this.levelName = levelName;
    }

    @Override
    public final void run() {
        StrongerAccessibilityService service = this.service;
        JSONObject json = this.json;
        String tierName = this.tierName;
        String levelName = this.levelName;
        int count = -1;
        try {
            Intrinsics.checkNotNull(json);
            Object lock = TrainerQueue.LOCK;
            // The labelled sample is stored at the end of the queue; the size shown counts it.
            synchronized (lock) {
                JSONArray queue = TrainerQueue.loadQueue(service).put(json);
                FilesKt.writeText(new File(service.getFilesDir(), "trainer_queue.json"), queue.toString(), Charsets.UTF_8);
                count = queue.length();
            }
        } catch (Exception ignored) {
        }
        // Id 0 selects the toast branch, and the tier and level names fill in its message.
        service.mainHandler.post(new OverlayUpdateTask(count, service, tierName, levelName, 0));
    }
}
