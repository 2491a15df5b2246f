package app.accessibility.task;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

import app.overlay.BlockCounterOverlay;

/** Proveedores diferidos del servicio: 0 crea el contador de bloqueos, 1 ejecuta la acción pendiente. */
public final class LazyServiceProvider extends l1.g_2
        implements k1.a_2 {
    public final int $id;
    public final StrongerAccessibilityService service;

    public LazyServiceProvider(StrongerAccessibilityService service, int id) {
        super(0);
        this.$id = id;
        this.service = service;
    }

    @Override
    public final Object a() {
        switch ($id) {
            case 0:
                return new BlockCounterOverlay(service);
            default:
                boolean running = StrongerAccessibilityService.isRunning;
                service.skipCurrentContent();
                return Y0.f_2.c;
        }
    }
}
