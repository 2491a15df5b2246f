package com.melvonor.app.vpn;

import app.accessibility.task.ClassifyRegionsLambda;
import app.safesearch.BlocklistChecker;
import app.safesearch.SafeSearchCheck;
import app.safesearch.SafeSearchRedirect;
import app.overlay.BlockCounterOverlay;

import kotlin.concurrent.ThreadsKt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.melvonor.app.MainActivity;
import com.melvonor.app.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;
import kotlin.Lazy;
import kotlin.LazyKt;

import vpn.DnsQuestion;
import vpn.DnsQueryTask;
import vpn.DnsResponseCallback;
import vpn.TunReadLoop;
import vpn.TunWriteCallback;

public final class StrongerVpnService extends VpnService {
    private static final String CHANNEL_ID = "stronger_vpn";
    /**
     * Static mirror of the connection state, readable without a service instance; volatile so
     * other threads see updates.
     */
    public static volatile boolean running = false;

    public ParcelFileDescriptor vpnInterface;
    /**
     * Guards onStartCommand so that repeated start intents do not build a second tunnel.
     */
    public final AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Created on the first blocked query and cast to BlockCounterOverlay there, so nothing is
     * built until something is blocked.
     */
    public final Lazy blockCounter = LazyKt.lazy(new TunReadLoop(this, 0));

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY here keeps the existing tunnel and thread untouched.
        if (connected.get()) return START_STICKY;

        NotificationManager nm = getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID, getString(R.string.vpn_channel_name),
                NotificationManager.IMPORTANCE_LOW);
        if (nm != null) {
            nm.createNotificationChannel(channel);
        }

        Intent notifyIntent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; tapping the
        // notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
                PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.vpn_notification_title))
                .setContentText(getString(R.string.vpn_notification_text,
                        BlocklistChecker.DOMAINS.size()))
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        // Foreground status is taken before establish() so the service is already foreground if
        // establishing takes time or fails.
        startForeground(1, notification);
        // The /32 and /128 routes cover only the advertised DNS server, so other traffic bypasses
        // the tunnel and only DNS queries arrive here. Blocking mode makes reads on the descriptor
        // wait for packets.
        vpnInterface = new VpnService.Builder()
                .setSession("Stronger")
                // IPv4: only the DNS server address is routed into the tunnel
                .addAddress("10.111.222.1", 32)
                .addDnsServer("10.111.222.2")
                .addRoute("10.111.222.2", 32)
                // IPv6: only the DNS server address is routed into the tunnel
                .addAddress("fd00:5715:0:1::1", 128)
                .addDnsServer("fd00:5715:0:1::2")
                .addRoute("fd00:5715:0:1::2", 128)
                .setMtu(1500)
                .setBlocking(true)
                .establish();
        // establish() gives null when VPN consent is missing or was revoked: nothing is marked
        // connected, so a later start (after consent) establishes again.
        if (vpnInterface == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Set only after a non-null interface, so a failed establish leaves the next start free to
        // try again.
        connected.set(true);
        running = true;

        // A daemon thread, so it does not keep the process alive on its own.
        ThreadsKt.thread(true, false, null, "stronger-vpn-loop", -1,
                new TunReadLoop(this, 1));
        BlocklistChecker.DOMAINS.size();

        return START_STICKY;
    }

    public final void handlePacket(byte[] packet, int length, FileOutputStream out) {
        // The version is the high nibble of the first byte: 0x45 gives 4, 0x60 gives 6.
        int version = (packet[0] & 0xFF) >> 4;
        if (version == 4) {
            ByteBuffer buf = ByteBuffer.wrap(packet, 0, length).order(ByteOrder.BIG_ENDIAN);
            // IHL counts 32-bit words, so the usual 0x45 gives 5 * 4 = 20 bytes; the UDP header
            // then starts at byte 20 and the DNS payload at 28.
            int ipHeaderLen = (buf.get(0) & 0x0F) * 4;
            int protocol = buf.get(9) & 0xFF;
            // 17 is UDP; anything else routed to the DNS address is dropped.
            if (protocol != 17) return;

            byte[] srcIp = new byte[4];
            buf.position(12); buf.get(srcIp);
            byte[] dstIp = new byte[4];
            buf.position(16); buf.get(dstIp);

            // Masking with 0xFFFF turns the signed short into a port in 0..65535.
            int srcPort = buf.getShort(ipHeaderLen) & 0xFFFF;
            int dstPort = buf.getShort(ipHeaderLen + 2) & 0xFFFF;
            if (dstPort != 53) return;

            int udpLen = buf.getShort(ipHeaderLen + 4) & 0xFFFF;
            // The UDP length includes its own 8-byte header, so a UDP length of 40 leaves 32 bytes
            // of DNS.
            int dnsQueryLen = udpLen - 8;
            // Rejects empty payloads and any UDP length that points past the bytes actually read.
            if (dnsQueryLen <= 0 || ipHeaderLen + 8 + dnsQueryLen > length) return;

            byte[] query = Arrays.copyOfRange(packet, ipHeaderLen + 8,
                    ipHeaderLen + 8 + dnsQueryLen);
            DnsQuestion question = parseQuestion(query);
            if (question == null) return;

            // The blocklist is consulted before safe search, so a listed name is never redirected.
            SafeSearchCheck check = BlocklistChecker.check(question.name);
            if (check.blocked) {
                ((BlockCounterOverlay) blockCounter.getValue()).recordBlock(question.name);
                byte[] reply = buildEmptyReply(query);
                // Source and destination are swapped so the reply appears to come from the DNS
                // server address back to the client's port.
                writeIpv4Udp(out, dstIp, srcIp, srcPort, reply);
            } else {
                String safeHost = SafeSearchRedirect.getSafeSearchHost(question.name);
                // Redirection applies only to A (1) and AAAA (28) queries; other types of
                // safe-search names take the forwarding path.
                if (safeHost != null && (question.qtype == 1 || question.qtype == 28)) {
                    queryUpstream(safeHost, question.qtype, new DnsResponseCallback(this, query, question, out, dstIp, srcIp, srcPort, 0));
                } else {
                    forwardDns(query, new TunWriteCallback(this, out, dstIp, srcIp, srcPort, 1));
                }
            }
        } else if (version == 6) {
            // 40 bytes of fixed IPv6 header plus 8 of UDP; only a UDP next header is accepted, so
            // extension headers are not walked.
            if (length < 48) return;
            ByteBuffer buf = ByteBuffer.wrap(packet, 0, length).order(ByteOrder.BIG_ENDIAN);
            int nextHeader = buf.get(6) & 0xFF;
            if (nextHeader != 17) return;

            byte[] srcIp = new byte[16];
            buf.position(8); buf.get(srcIp);
            byte[] dstIp = new byte[16];
            buf.position(24); buf.get(dstIp);

            int srcPort = buf.getShort(40) & 0xFFFF;
            int dstPort = buf.getShort(42) & 0xFFFF;
            if (dstPort != 53) return;

            int udpLen = buf.getShort(44) & 0xFFFF;
            int dnsQueryLen = udpLen - 8;
            // The payload always starts at offset 48, right after the fixed header and the UDP
            // header.
            if (dnsQueryLen <= 0 || 48 + dnsQueryLen > length) return;

            byte[] query = Arrays.copyOfRange(packet, 48, 48 + dnsQueryLen);
            DnsQuestion question = parseQuestion(query);
            if (question == null) return;

            SafeSearchCheck check = BlocklistChecker.check(question.name);
            if (check.blocked) {
                ((BlockCounterOverlay) blockCounter.getValue()).recordBlock(question.name);
                byte[] reply = buildEmptyReply(query);
                // Same swapped addressing as the IPv4 path, written with an IPv6 header.
                writeIpv6Udp(out, dstIp, srcIp, srcPort, reply);
            } else {
                String safeHost = SafeSearchRedirect.getSafeSearchHost(question.name);
                if (safeHost != null && (question.qtype == 1 || question.qtype == 28)) {
                    queryUpstream(safeHost, question.qtype, new DnsResponseCallback(this, query, question, out, dstIp, srcIp, srcPort, 1));
                } else {
                    forwardDns(query, new TunWriteCallback(this, out, dstIp, srcIp, srcPort, 3));
                }
            }
        }
    }

    /**
     * Builds a fresh query for name, not the client's, and forwards it; the callback passed to
     * forwardDns wraps qtype and the caller's callback.
     */
    public final void queryUpstream(String name, int qtype, Function1 callback) {
        // Build a minimal DNS query packet; empty labels between dots are kept
        List<String> labels = new ArrayList<>();
        int start = 0;
        int dot = name.indexOf('.');
        while (dot != -1) {
            labels.add(name.substring(start, dot));
            start = dot + 1;
            dot = name.indexOf('.', start);
        }
        // The text after the last dot becomes the final label, so "a.bc" gives labels "a" and
        // "bc".
        labels.add(name.substring(start));

        int nameLen = 0;
        for (String label : labels) {
            // Each label costs one length byte plus its characters; "a.bc" gives (1+1) + (1+2) =
            // 5, plus the terminating zero makes a 6-byte QNAME: 1 a 2 b c 0.
            nameLen += 1 + label.length();
        }
        byte[] qname = new byte[nameLen + 1];
        int idx = 0;
        for (String label : labels) {
            qname[idx++] = (byte) label.length();
            // Each char is narrowed to its low byte.
            for (char c : label.toCharArray()) qname[idx++] = (byte) c;
        }
        qname[idx] = 0;

        // 12-byte DNS header, the encoded name, then 2 bytes of QTYPE and 2 of QCLASS.
        ByteBuffer buf = ByteBuffer.allocate(12 + qname.length + 4).order(ByteOrder.BIG_ENDIAN);
        java.security.SecureRandom rnd = new java.security.SecureRandom();
        // A random 16-bit transaction ID for each query.
        buf.putShort((short) rnd.nextInt(65536));
        // 0x0100 is a standard query with recursion desired; the next four shorts are QDCOUNT 1
        // and zero answer, authority and additional counts.
        buf.putShort((short) 0x0100);
        buf.putShort((short) 1);
        buf.putShort((short) 0);
        buf.putShort((short) 0);
        buf.putShort((short) 0);
        buf.put(qname);
        buf.putShort((short) qtype);
        // Class 1 is IN.
        buf.putShort((short) 1);
        forwardDns(buf.array(), new ClassifyRegionsLambda(qtype, 1, callback, this));
    }

    public final void forwardDns(byte[] query, Function1 callback) {
        // Each forwarded query gets its own daemon thread running DnsQueryTask, which is handed
        // the callback for the response.
        ThreadsKt.thread(true, false, null, "stronger-dns-forward", -1,
                new DnsQueryTask(this, query, callback));
    }

    public static void writeIpv4Udp(FileOutputStream out, byte[] srcIp, byte[] dstIp, int dstPort, byte[] dnsResponse) {
        int udpLen = 8 + dnsResponse.length;
        // A fixed 20-byte IPv4 header with no options, then the 8-byte UDP header and the DNS
        // payload.
        int totalLen = 20 + udpLen;
        ByteBuffer buf = ByteBuffer.allocate(totalLen).order(ByteOrder.BIG_ENDIAN);
        buf.put(0, (byte) 0x45);
        buf.put(1, (byte) 0x00);
        buf.putShort(2, (short) totalLen);
        buf.putShort(4, (short) 0);
        buf.putShort(6, (short) 0);
        // TTL 64 and protocol 17 (UDP); the checksum field stays zero until the sum below is done.
        buf.put(8, (byte) 64);
        buf.put(9, (byte) 17);
        buf.putShort(10, (short) 0);
        buf.position(12); buf.put(srcIp);
        buf.position(16); buf.put(dstIp);
        byte[] header = buf.array();
        int sum = 0;
        // Sums the ten 16-bit words of the header; the checksum field is still zero so it adds
        // nothing.
        for (int i = 0; i < 20; i += 2) {
            sum += ((header[i] & 0xFF) << 8) | (header[i + 1] & 0xFF);
        }
        while ((sum >> 16) != 0) sum = (sum & 0xFFFF) + (sum >> 16);
        // The carries are folded back in, then complemented: a sum of 0x1A2B3 folds to 0xA2B3 +
        // 0x1 = 0xA2B4 and is written as 0x5D4B.
        buf.putShort(10, (short) (~sum & 0xFFFF));
        buf.position(20);
        // Source port 53 matches the server the client queried; the UDP checksum is left at zero,
        // which IPv4 allows.
        buf.putShort((short) 53);
        buf.putShort((short) dstPort);
        buf.putShort((short) udpLen);
        buf.putShort((short) 0);
        buf.position(28);
        buf.put(dnsResponse);
        try {
            out.write(buf.array(), 0, totalLen);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so the method signature needs no throws
            // clause.
            throw sneakyThrow(e);
        }
    }

    // DNS answer to the query with one record of the given type and data
    public static byte[] buildV6Reply(StrongerVpnService service, byte[] originalQuery, byte[] answer, int qtype) {
        // Sized for the header, the question and the answer record with room to spare; the array
        // is trimmed to the bytes written at the end.
        ByteBuffer buf = ByteBuffer.allocate(originalQuery.length + 12 + answer.length).order(ByteOrder.BIG_ENDIAN);
        // The reply reuses the query's transaction ID so the client can match it.
        buf.put(originalQuery, 0, 2);
        // 0x8180 marks a response with recursion desired and available and no error; QDCOUNT and
        // ANCOUNT are both 1.
        buf.putShort((short) 0x8180);
        buf.putShort((short) 1);
        buf.putShort((short) 1);
        buf.putShort((short) 0);
        buf.putShort((short) 0);
        // skipName finds the end of the question name and +4 covers QTYPE and QCLASS; Math.min
        // clamps the copy if the query ends early.
        buf.put(originalQuery, 12, Math.min(skipName(originalQuery, 12) + 4, originalQuery.length) - 12);
        // 0xC00C is a compression pointer to offset 12, where the question name starts, so the
        // answer names it without repeating it.
        buf.putShort((short) 0xC00C);
        buf.putShort((short) qtype);
        buf.putShort((short) 1);
        // TTL of 60 seconds; RDLENGTH is taken from the answer bytes, e.g. 4 for an IPv4 address
        // or 16 for IPv6.
        buf.putInt(60);
        buf.putShort((short) answer.length);
        buf.put(answer);
        byte[] out = buf.array();
        return Arrays.copyOf(out, buf.position());
    }

    public static void writeIpv6Udp(FileOutputStream out, byte[] srcIp, byte[] dstIp,
                                    int dstPort, byte[] dnsResponse) {
        int udpLen = 8 + dnsResponse.length;
        int totalLen = 40 + udpLen;
        ByteBuffer buf = ByteBuffer.allocate(totalLen).order(ByteOrder.BIG_ENDIAN);
        // IPv6 header
        buf.put(0, (byte) 0x60);
        buf.put(1, (byte) 0x00);
        buf.put(2, (byte) 0x00);
        buf.put(3, (byte) 0x00);
        // The payload length counts only the UDP segment, not the 40-byte IPv6 header.
        buf.putShort(4, (short) udpLen);
        buf.put(6, (byte) 17);
        // Next header 17 (UDP) and hop limit 64.
        buf.put(7, (byte) 64);
        buf.position(8); buf.put(srcIp);
        buf.position(24); buf.put(dstIp);

        // UDP header
        buf.putShort(40, (short) 53);
        buf.putShort(42, (short) dstPort);
        buf.putShort(44, (short) udpLen);
        // Zero during the sum below; the real checksum replaces it afterwards.
        buf.putShort(46, (short) 0);

        buf.position(48); buf.put(dnsResponse);
        byte[] pkt = buf.array();

        // UDP checksum over the IPv6 pseudo-header and the UDP segment
        ByteBuffer pseudo = ByteBuffer.allocate(40).order(ByteOrder.BIG_ENDIAN);
        pseudo.put(srcIp); pseudo.put(dstIp);
        // The pseudo-header is source, destination, a 32-bit upper-layer length and a 32-bit field
        // ending in next header 17.
        pseudo.putInt(udpLen);
        pseudo.put(new byte[]{0, 0, 0, 17});
        byte[] p = pseudo.array();
        int sum = 0;
        for (int i = 0; i < p.length - 1; i += 2) {
            sum += ((p[i] & 0xFF) << 8) | (p[i + 1] & 0xFF);
        }
        // Pairs up the UDP bytes from offset 40; an odd last byte is handled below as if padded
        // with zero.
        for (int i = 40; i < 40 + udpLen - 1; i += 2) {
            sum += ((pkt[i] & 0xFF) << 8) | (pkt[i + 1] & 0xFF);
        }
        if ((udpLen % 2) == 1) {
            sum += (pkt[40 + udpLen - 1] & 0xFF) << 8;
        }
        while ((sum >> 16) != 0) sum = (sum & 0xFFFF) + (sum >> 16);
        int ck = ~sum & 0xFFFF;
        // A computed zero is sent as 0xFFFF, because zero in this field would mean no checksum,
        // which IPv6 UDP does not allow.
        buf.putShort(46, (short) (ck != 0 ? ck : 0xFFFF));

        try {
            out.write(buf.array(), 0, totalLen);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns only the first question's name and type, or null when the header is short, QDCOUNT
     * is zero, a label runs past the end, the name is empty, or QTYPE is cut off.
     */
    public static DnsQuestion parseQuestion(byte[] dns) {
        if (dns.length < 12) return null;
        int qdcount = ((dns[4] & 0xFF) << 8) | (dns[5] & 0xFF);
        if (qdcount < 1) return null;

        int pos = 12;
        StringBuilder name = new StringBuilder();
        while (pos < dns.length) {
            int len = dns[pos] & 0xFF;
            if (len == 0) { pos++; break; }
            pos++;
            if (pos + len > dns.length) return null;
            if (name.length() > 0) name.append('.');
            name.append(new String(dns, pos, len, StandardCharsets.UTF_8));
            pos += len;
        }
        if (name.length() == 0) return null;
        if (pos + 2 > dns.length) return null;
        int qtype = ((dns[pos] & 0xFF) << 8) | (dns[pos + 1] & 0xFF);
        return new DnsQuestion(name.toString(), qtype);
    }

    /**
     * Returns the offset just past a name starting at pos: one past the zero byte, or two past a
     * compression pointer (top two bits set).
     */
    public static int skipName(byte[] buf, int pos) {
        while (pos < buf.length) {
            int len = buf[pos] & 0xFF;
            if (len == 0) return pos + 1;
            if ((len & 0xC0) == 0xC0) return pos + 2;
            pos += len + 1;
        }
        // A name with no terminator yields the position where the walk ran off the end, which can
        // lie past buf.length.
        return pos;
    }

    // Answers the query with an A record of 0.0.0.0
    public static byte[] buildEmptyReply(byte[] originalQuery) {
        // Header and question are copied from the query as in buildV6Reply; the answer is always
        // type A, class IN, TTL 30 with four zero bytes of address.
        ByteBuffer buf = ByteBuffer.allocate(12 + originalQuery.length + 4).order(ByteOrder.BIG_ENDIAN);
        buf.put(originalQuery, 0, 2);
        buf.putShort((short) 0x8180);
        buf.putShort((short) 1);
        buf.putShort((short) 1);
        buf.putShort((short) 0);
        buf.putShort((short) 0);
        buf.put(originalQuery, 12, Math.min(skipName(originalQuery, 12) + 4, originalQuery.length) - 12);
        buf.putShort((short) 0xC00C);
        buf.putShort((short) 1);
        buf.putShort((short) 1);
        buf.putInt(30);
        buf.putShort((short) 4);
        buf.put(new byte[]{0, 0, 0, 0});
        byte[] out = buf.array();
        return Arrays.copyOf(out, buf.position());
    }

    @Override
    public final void onDestroy() {
        connected.set(false);
        running = false;
        // Exceptions from closing are ignored so teardown always reaches super.onDestroy().
        try { if (vpnInterface != null) vpnInterface.close(); } catch (Exception ignored) {}
        // Cleared together with connected so a later start establishes a new interface.
        vpnInterface = null;
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        connected.set(false);
        running = false;
        // Same teardown as onDestroy, for when the user or system withdraws VPN permission.
        try { if (vpnInterface != null) vpnInterface.close(); } catch (Exception ignored) {}
        vpnInterface = null;
        super.onRevoke();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original exception propagates unchanged;
        // callers write throw sneakyThrow(e) so the compiler sees the branch end.
        throw (T) thrown;
    }
}
