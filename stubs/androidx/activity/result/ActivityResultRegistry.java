/*
 * Stand-in for androidx.activity's ActivityResultRegistry (served only as an AAR): one callback
 * per request code; a result dispatched for a request code reaches the callback registered for it.
 */
package androidx.activity.result;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import result.ResultCallback;
import result.ResultData;

public class ActivityResultRegistry {
    private final Map<Integer, ResultCallback> callbacks = new HashMap<>();

    public void register(int requestCode, ResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        return dispatchResult(requestCode, new ResultData(resultCode, data));
    }

    public final boolean dispatchResult(int requestCode, Object result) {
        ResultCallback callback = callbacks.get(requestCode);
        // The result is dropped here; the real registry keeps a known request code's result
        // pending until its callback is active.
        if (callback == null) {
            return false;
        }
        callback.onResult(result);
        return true;
    }
}
