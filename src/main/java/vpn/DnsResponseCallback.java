/*
 * Handles the result of a local lookup for one intercepted DNS query. When an answer is present,
 * it builds a reply from the original packet, the answer bytes and the question's qtype, then
 * writes it straight to the tunnel stream. When the answer is null, it passes the packet to
 * forwardDns with a TunWriteCallback, which writes the upstream reply later. The mode decides
 * whether replies go out through the IPv4 or the IPv6 UDP writer. key, tail and length are never
 * read here; they are only handed on to the writers or to the TunWriteCallback.
 */
package vpn;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.melvonor.app.vpn.StrongerVpnService;

import kotlin.jvm.internal.Lambda;

import java.io.FileOutputStream;


public final class DnsResponseCallback extends Lambda implements Function1 {
    /**
     * 0 selects the IPv4 writer; any other value selects IPv6. The fallback keeps the same IP
     * version by using TunWriteCallback mode 0 or 2.
     */
    public final int mode;
    public final StrongerVpnService service;
    public final byte[] packet;
    public final DnsQuestion question;
    public final FileOutputStream stream;
    public final byte[] key;
    public final byte[] tail;
    public final int length;

    public DnsResponseCallback(StrongerVpnService strongerVpnService, byte[] packet, DnsQuestion dnsQuestion, FileOutputStream fileOutputStream, byte[] key, byte[] tail, int length, int mode) {
        super(1);
        this.mode = mode;
        this.service = strongerVpnService;
        this.packet = packet;
        this.question = dnsQuestion;
        this.stream = fileOutputStream;
        this.key = key;
        this.tail = tail;
        this.length = length;
    }

    // With a local answer the reply is written directly; otherwise the query is forwarded upstream.
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                byte[] answer = (byte[]) obj;
                byte[] packetBytes = this.packet;
                if (answer != null) {
                    int qtype = this.question.qtype;
                    StrongerVpnService strongerVpnService = this.service;
                    // The reply depends on the original packet and the question's qtype as well as
                    // on the answer.
                    byte[] reply = StrongerVpnService.buildV6Reply(strongerVpnService, packetBytes, answer, qtype);
                    StrongerVpnService.writeIpv4Udp(this.stream, this.key, this.tail, this.length, reply);
                } else {
                    byte[] tailBytes = this.tail;
                    int len = this.length;
                    StrongerVpnService strongerVpnService = this.service;
                    FileOutputStream fileOutputStream = this.stream;
                    byte[] keyBytes = this.key;
                    // TunWriteCallback mode 0 writes IPv4. If it is handed null, nothing is
                    // written, so no reply packet is sent.
                    TunWriteCallback tunWriteCallback = new TunWriteCallback(strongerVpnService, fileOutputStream, keyBytes, tailBytes, len, 0);
                    strongerVpnService.forwardDns(packetBytes, tunWriteCallback);
                }
                return Unit.INSTANCE;
            }
            default: {
                byte[] answer = (byte[]) obj;
                byte[] packetBytes = this.packet;
                if (answer != null) {
                    int qtype = this.question.qtype;
                    StrongerVpnService strongerVpnService = this.service;
                    byte[] reply = StrongerVpnService.buildV6Reply(strongerVpnService, packetBytes, answer, qtype);
                    StrongerVpnService.writeIpv6Udp(this.stream, this.key, this.tail, this.length, reply);
                } else {
                    byte[] tailBytes = this.tail;
                    int len = this.length;
                    StrongerVpnService strongerVpnService = this.service;
                    FileOutputStream fileOutputStream = this.stream;
                    byte[] keyBytes = this.key;
                    // Mode 2 makes the forwarded reply go out through the IPv6 writer, matching
                    // the direct path above.
                    TunWriteCallback tunWriteCallback = new TunWriteCallback(strongerVpnService, fileOutputStream, keyBytes, tailBytes, len, 2);
                    strongerVpnService.forwardDns(packetBytes, tunWriteCallback);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
