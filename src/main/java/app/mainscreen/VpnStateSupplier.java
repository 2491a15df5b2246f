/*
 * A zero-argument Kotlin lambda whose result depends on the mode. Mode 0 casts the owner to
 * MainActivity, either launches VPN consent or starts the VPN, and returns Unit. Every other mode
 * returns K_2.g(owner).
 */
package app.mainscreen;

import android.content.Intent;
import android.net.VpnService;

import androidx.lifecycle.K_2;
import androidx.lifecycle.S_2;

import com.melvonor.app.MainActivity;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

public final class VpnStateSupplier extends Lambda implements Function0 {

    public final S_2 owner;
    public final int mode;

    public VpnStateSupplier(S_2 owner, int mode) {
        super(0);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        S_2 currentOwner = this.owner;
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) currentOwner;
                // A non-null intent means consent is still needed, so it is launched; null means
                // the VPN can start immediately.
                Intent intentPrepare = VpnService.prepare(mainActivity);
                if (intentPrepare != null) {
                    mainActivity.vpnPermissionLauncher.launch(intentPrepare);
                } else {
                    mainActivity.startVpn();
                }
                return Unit.INSTANCE;
            default:
        }
        return K_2.g(currentOwner);
    }
}
