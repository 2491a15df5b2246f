/*
 * Goes to the foreground first, then turns the consent extras into a projection that mirrors the
 * screen into a two-frame ImageReader at the display's size. instance is published only after the
 * reader and the virtual display exist. onDestroy clears it before they are released, so readers
 * of the static field see either a ready service or null.
 */
package com.melvonor.app.capture;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

/**
 * The capture route before API 30: a foreground service holding the MediaProjection that the
 * user's consent gives ("result_code", "result_data"), mirrored into an ImageReader whose latest
 * frame LegacyCaptureFrames reads.
 */
public final class LegacyScreenCaptureService extends Service {
    public static volatile LegacyScreenCaptureService instance;
    private static final String CHANNEL_ID = "stronger_capture";

    public MediaProjection projection;
    public VirtualDisplay display;
    public ImageReader reader;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Creating a channel that already exists leaves it in place, so this may run on every
        // start.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Captura", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("Captura de pantalla activa")
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setOngoing(true)
                .build();
        // The typed call exists from API 29 on.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(2, notification);
        }
        // The service goes to the foreground before the extras are checked, so even a start
        // without consent data shows the notification briefly before stopSelf.
        Intent data = intent == null ? null : intent.getParcelableExtra("result_data");
        if (data == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
        projection = manager.getMediaProjection(intent.getIntExtra("result_code", 0), data);
        if (projection != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Two buffers are the minimum for acquireLatestImage, which skips to the newest frame.
            reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
            display = projection.createVirtualDisplay("stronger-capture", metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
            instance = this;
        }
        // A sticky restart comes back with a null intent, which the check above turns into an
        // immediate stop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        if (display != null) display.release();
        if (reader != null) reader.close();
        if (projection != null) projection.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
