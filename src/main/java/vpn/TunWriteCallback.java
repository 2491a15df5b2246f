/*
 * Takes a response byte array and, when it is not null, writes it to the tunnel output stream
 * through the IPv4 or IPv6 UDP writer, along with the three values captured at construction. A
 * null response writes nothing, so a failed upstream lookup produces no reply packet.
 * DnsResponseCallback creates one in mode 0 or 2 as the fallback for forwarded queries.
 */
package vpn;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.melvonor.app.vpn.StrongerVpnService;

import kotlin.jvm.internal.Lambda;

import java.io.FileOutputStream;


public final class TunWriteCallback extends Lambda implements Function1 {
    public final int mode;
    public final StrongerVpnService service;
    public final FileOutputStream stream;
    public final byte[] data;
    public final byte[] extra;
    public final int offset;

    /**
     * data, extra and offset receive DnsResponseCallback's key, tail and length, in that order,
     * and reach the writers in those same argument positions.
     */
    public TunWriteCallback(StrongerVpnService strongerVpnService, FileOutputStream fileOutputStream, byte[] data, byte[] extra, int offset, int mode) {
        super(1);
        this.mode = mode;
        this.service = strongerVpnService;
        this.stream = fileOutputStream;
        this.data = data;
        this.extra = extra;
        this.offset = offset;
    }

    // Modes 0 and 1 write an IPv4 reply, the others an IPv6 reply.
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                byte[] response = (byte[]) obj;
                // Cases 0 and 1 run identical code, as do case 2 and the default; the mode only
                // picks the writer.
                if (response != null) {
                    StrongerVpnService.writeIpv4Udp(this.stream, this.data, this.extra, this.offset, response);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                byte[] response = (byte[]) obj;
                if (response != null) {
                    StrongerVpnService.writeIpv4Udp(this.stream, this.data, this.extra, this.offset, response);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                byte[] response = (byte[]) obj;
                if (response != null) {
                    StrongerVpnService.writeIpv6Udp(this.stream, this.data, this.extra, this.offset, response);
                }
                return Unit.INSTANCE;
            }
            default: {
                byte[] response = (byte[]) obj;
                if (response != null) {
                    StrongerVpnService.writeIpv6Udp(this.stream, this.data, this.extra, this.offset, response);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
