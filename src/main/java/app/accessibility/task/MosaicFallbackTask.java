/*
 * Receives a captured frame, possibly null, and runs MosaicDetector on it on the calling thread.
 * The detected regions travel inside a Ref.ObjectRef to an AccessibilityTask, which is built with
 * $id and posted to the main thread. The element stays null when there was no frame or when
 * detection threw.
 */
package app.accessibility.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import android.graphics.Bitmap;
import android.util.Log;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

import app.mosaic.MosaicDetector;

/**
 * Corre la detección de mosaico sobre la captura (si la hay) y siempre publica
 * el resultado en el hilo principal, aunque la detección falle.
 */
public final class MosaicFallbackTask extends Lambda implements Function1 {
    public final int $id;
    public final StrongerAccessibilityService service;

    public MosaicFallbackTask(StrongerAccessibilityService service, int id) {
        super(1);
        this.$id = id;
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        Ref.ObjectRef regionsRef = new Ref.ObjectRef();
        int simpleTier = this.$id;
        StrongerAccessibilityService service = this.service;

        if (bitmap != null) {
            try {
                Object mosaicRegions = MosaicDetector.detect(bitmap);
                regionsRef.element = mosaicRegions;
            } catch (Exception e1) {
                Log.w("StrongerAccessibility", "maybeRunMosaicFallback: ciclo falló, se libera igual: " + e1.getMessage());
            } finally {
                // The post sits in finally, so a detection failure still produces exactly one
                // main-thread task.
                service.mainHandler.post(new AccessibilityTask(simpleTier, service, regionsRef));
            }
        } else {
            // With no frame, detection is skipped but the task is still posted, carrying null
            // regions.
            service.mainHandler.post(new AccessibilityTask(simpleTier, service, regionsRef));
        }
        return Unit.INSTANCE;
    }
}
