/*
 * Function0 whose work is chosen by $id. Id 0 returns a fresh BlockCounterOverlay for the service
 * on every call. Any other id calls service.swipeUp() and returns Unit, so the same class serves
 * both as an initializer and as a deferred action.
 */
package app.accessibility.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

import app.overlay.BlockCounterOverlay;

/** Proveedores diferidos del servicio: 0 crea el contador de bloqueos, 1 ejecuta la acción pendiente. */
public final class LazyServiceProvider extends Lambda
        implements Function0 {
    public final int $id;
    public final StrongerAccessibilityService service;

    public LazyServiceProvider(StrongerAccessibilityService service, int id) {
        super(0);
        this.$id = id;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        switch ($id) {
            case 0:
                return new BlockCounterOverlay(service);
            default:
                service.swipeUp();
                return Unit.INSTANCE;
        }
    }
}
