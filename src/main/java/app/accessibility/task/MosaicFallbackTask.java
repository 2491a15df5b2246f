package app.accessibility.task;

import android.graphics.Bitmap;
import android.util.Log;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

import app.mosaic.MosaicDetector;

/**
 * Corre la detección de mosaico sobre la captura (si la hay) y siempre publica
 * el resultado en el hilo principal, aunque la detección falle.
 */
public final class MosaicFallbackTask extends l1.g_2 implements k1.l_2 {
    public final int $id;
    public final StrongerAccessibilityService service;

    public MosaicFallbackTask(StrongerAccessibilityService service, int id) {
        super(1);
        this.$id = id;
        this.service = service;
    }

    @Override
    public final Object e(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        l1.j_2 regionsRef = new l1.j_2();
        int simpleTier = this.$id;
        StrongerAccessibilityService service = this.service;

        if (bitmap != null) {
            try {
                Object mosaicRegions = MosaicDetector.detect(bitmap);
                regionsRef.a = mosaicRegions;
            } catch (Exception e1) {
                Log.w("StrongerAccessibility", "maybeRunMosaicFallback: ciclo falló, se libera igual: " + e1.getMessage());
            } finally {
                service.mainHandler.post(new AccessibilityTask(simpleTier, service, regionsRef));
            }
        } else {
            service.mainHandler.post(new AccessibilityTask(simpleTier, service, regionsRef));
        }
        return Y0.f_2.c;
    }
}
