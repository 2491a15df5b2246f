/*
 * Keeps a running total of blocks in shared preferences and mirrors it in a red badge in the top
 * corner. recordBlock increments, stores and logs the total, then posts show to the main thread.
 * show creates the badge on first use and then updates its text.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Counts blocks (DNS names, address-bar hosts, "frase:", "reels:" and "perfil:" entries) and shows
 * the count in a small overlay. The count is kept in preferences, so it survives a restart of the
 * service that records it. recordBlock may be called from any thread; the view is updated on the
 * main thread.
 */
public final class BlockCounterOverlay {
    public static final String PREFS = "stronger_blocks";
    public static final String KEY_COUNT = "count";

    public final Context context;
    public final WindowManager windowManager;
    public final SharedPreferences prefs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TextView counterView;

    public BlockCounterOverlay(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.prefs = context.getSharedPreferences(PREFS, 0);
    }

    public int count() {
        return prefs.getInt(KEY_COUNT, 0);
    }

    public void recordBlock(String what) {
        int count;
        synchronized (this) {
            // Reading, incrementing and committing under the lock keeps two threads from storing
            // the same total. commit writes synchronously before the lock is released.
            count = count() + 1;
            prefs.edit().putInt(KEY_COUNT, count).commit();
        }
        Log.i("StrongerBlocks", "Bloqueado (" + count + "): " + what);
        // The view may be touched only on the main thread, so the new total is passed through the
        // handler.
        mainHandler.post(() -> show(count));
    }

    void show(int count) {
        // When adding the view fails, counterView stays null and the next call tries again.
        if (counterView == null) {
            TextView view = new TextView(context);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(185, 28, 28));
            int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad / 2, pad, pad / 2);
            // -2 is WRAP_CONTENT for both sides; the badge ignores touches and never takes focus.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            try {
                windowManager.addView(view, params);
                counterView = view;
            } catch (Exception e) {
                // Without the overlay permission the count is still kept.
                Log.w("StrongerBlocks", "No se pudo mostrar el contador: " + e.getMessage());
                return;
            }
        }
        counterView.setText("Bloqueos: " + count);
    }
}
