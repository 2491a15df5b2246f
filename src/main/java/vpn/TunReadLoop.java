/*
 * In mode 0, creates a BlockCounterOverlay for the service. In any other mode, runs the tunnel's
 * packet read loop. The loop opens input and output streams over the service's vpnInterface
 * descriptor and keeps reading packets into one shared buffer. It hands each packet to
 * handlePacket along with the output stream used for replies. It runs while the service's
 * connected flag is set and stops once the flag is cleared or a read throws. An exception while
 * handling a packet drops only that packet.
 */
package vpn;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.overlay.BlockCounterOverlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.melvonor.app.vpn.StrongerVpnService;

import kotlin.jvm.internal.Intrinsics;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Lambda;
import kotlin.text.CharsKt;


public final class TunReadLoop extends Lambda implements Function0 {
    public final int mode;
    public final StrongerVpnService service;

    public TunReadLoop(StrongerVpnService strongerVpnService, int mode) {
        super(0);
        this.mode = mode;
        this.service = strongerVpnService;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return new BlockCounterOverlay(this.service);
            default:
                StrongerVpnService strongerVpnService = this.service;
                // With no interface open, the loop never starts and the call returns at once.
                ParcelFileDescriptor parcelFileDescriptor = strongerVpnService.vpnInterface;
                if (parcelFileDescriptor != null) {
                    FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                    FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                    // Each read overwrites this buffer, so any packet bytes handlePacket needs
                    // after it returns must be copied.
                    byte[] buffer = new byte[32767];
                    parcelFileDescriptor.getFd();
                    AtomicBoolean atomicBoolean;
                    // Reads packets from the TUN interface until the service stops or a read fails.
                    while (true) {
                        // The flag is checked before each read, so clearing it takes effect once
                        // the current read returns.
                        atomicBoolean = strongerVpnService.connected;
                        if (!atomicBoolean.get()) {
                            break;
                        }
                        int read;
                        try {
                            read = fileInputStream.read(buffer);
                        } catch (Exception e) {
                            // A failed read is logged only while still connected; after a
                            // disconnect it ends the loop silently.
                            if (atomicBoolean.get()) {
                                Log.w("StrongerVpnService", "read() fall\u00f3: " + e.getMessage());
                            }
                            break;
                        }
                        // A read of zero or fewer bytes is skipped, and the loop goes back to the
                        // connected check.
                        if (read > 0) {
                            int i = buffer[0] & 255;
                            CharsKt.checkRadix(16);
                            Intrinsics.checkNotNullExpressionValue(Integer.toString(i, 16), "toString(...)");
                            try {
                                // A failing packet is logged and dropped, and reading goes on with
                                // the next one.
                                strongerVpnService.handlePacket(buffer, read, fileOutputStream);
                            } catch (Exception e) {
                                Log.w("StrongerVpnService", "Paquete descartado, no se pudo procesar: " + e.getMessage());
                            }
                        }
                    }
                    atomicBoolean.get();
                }
                return Unit.INSTANCE;
        }
    }
}
