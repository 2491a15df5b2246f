/*
 * Runs StrongerVpnService under Robolectric with TunHost shadows that record the VPN builder's
 * settings and supply a tunnel, and points its upstream DNS at the loopback resolver from
 * DnsPackets. Most tests hand one packet to handlePacket with a temporary file as the tunnel's
 * output, wait for bytes to appear, and check the reply field by field: swapped addresses and
 * ports, checksums, and the answer address. The lifecycle tests start, revoke and destroy the
 * service and watch its read-loop thread.
 */
package com.melvonor.app.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.overlay.BlockCounterOverlay;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunHost.class, TunHost.BuilderHost.class})
public class StrongerVpnServiceTest {
    // The addresses the resolver answers with: SAFE_GOOGLE for the safe-search host's A question,
    // EXAMPLE for example.com.
    private static final byte[] SAFE_GOOGLE = {(byte) 216, (byte) 239, 38, 120};
    private static final byte[] EXAMPLE = {93, (byte) 184, (byte) 216, 34};

    private final Context context = RuntimeEnvironment.getApplication();
    private DnsPackets.Resolver resolver;
    private File tunOut;

    @Before
    public void setUp() throws Exception {
        // BuilderHost's fields are static, so each test starts with no recorded settings, no
        // tunnel established and consent granted.
        TunHost.BuilderHost.config.clear();
        TunHost.BuilderHost.established = 0;
        TunHost.BuilderHost.refused = false;
        // An IPv6 address beginning 0x20, answered for AAAA (type 28) questions; the tests
        // recognise it by that first byte.
        byte[] safe6 = new byte[16];
        safe6[0] = 0x20;
        safe6[15] = 1;
        // The table has no AAAA entry for the safe-search host, which the forwarding test depends
        // on.
        resolver = new DnsPackets.Resolver(Map.of("forcesafesearch.google.com/1", SAFE_GOOGLE,
                "restrict.youtube.com/28", safe6, "example.com/1", EXAMPLE, "example.com/28", safe6));
        // The service reads its upstream server and port from settings, which sends its DNS to
        // this resolver.
        context.getSharedPreferences("stronger_settings", 0).edit().putString("upstream_dns", "127.0.0.1")
                .putInt("upstream_dns_port", resolver.socket.getLocalPort()).commit();
        tunOut = File.createTempFile("tun", ".out");
    }

    @After
    public void tearDown() {
        resolver.socket.close();
        tunOut.delete();
    }

    private StrongerVpnService service() {
        return Robolectric.setupService(StrongerVpnService.class);
    }

    private byte[] handle(StrongerVpnService service, byte[] packet) throws Exception {
        // handlePacket may answer later from another thread, so the file is polled for up to 100 ×
        // 50 ms; because the whole file is returned, a second call needs the file deleted first.
        try (FileOutputStream out = new FileOutputStream(tunOut)) {
            service.handlePacket(packet, packet.length, out);
            for (int i = 0; i < 100 && tunOut.length() == 0; i++) {
                Thread.sleep(50);
            }
        }
        return Files.readAllBytes(tunOut.toPath());
    }

    private static byte[] lastAddress(byte[] packet, int length) {
        // In a reply with one answer, the answer's address is the last field of the packet.
        return Arrays.copyOfRange(packet, packet.length - length, packet.length);
    }

    @Test
    public void startShowsTheNotificationOpensTheTunnelAndRunsTheLoopOnce() throws Exception {
        ServiceController<StrongerVpnService> controller = Robolectric.buildService(StrongerVpnService.class, new Intent());
        StrongerVpnService service = controller.create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Filtro DNS activo", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification text counts the blocklist's domains.
        assertEquals(app.safesearch.BlocklistChecker.DOMAINS.size() + " dominios bloqueados",
                notification.extras.getString(Notification.EXTRA_TEXT));
        // The builder settings as TunHost records them: the client's address, plus the DNS server
        // as the only routed address in each family.
        assertTrue(TunHost.BuilderHost.config.containsAll(Arrays.asList("address 10.111.222.1/32", "dns 10.111.222.2",
                "route 10.111.222.2/32", "dns fd00:5715:0:1::2", "route fd00:5715:0:1::2/128")));
        assertTrue(StrongerVpnService.running);

        // The read loop takes packets from the tunnel: a blocked name is recorded.
        int before = new BlockCounterOverlay(context).count();
        byte[] packet = DnsPackets.ipv4(DnsPackets.query("xvideos.com", 1), 53);
        // tun[1] is the test's end of the tunnel, and the service's read loop picks the packet up
        // from the other end.
        new FileOutputStream(TunHost.BuilderHost.tun[1].getFileDescriptor()).write(packet);
        // Polled for up to 2 s because the loop runs on its own thread.
        for (int i = 0; i < 100 && new BlockCounterOverlay(context).count() == before; i++) {
            Thread.sleep(20);
        }
        assertEquals(before + 1, new BlockCounterOverlay(context).count());

        // A second start while connected does not establish a new tunnel.
        controller.startCommand(0, 2);
        assertEquals(1, TunHost.BuilderHost.established);

        // Stop closes the tunnel and ends the loop once its pending read returns.
        Thread loop = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("stronger-vpn-loop")).findFirst().get();
        controller.destroy();
        assertNull(service.vpnInterface);
        assertFalse(service.connected.get());
        assertFalse(StrongerVpnService.running);
        try {
            // A write gives the pending read something to return; if the tunnel is already closed,
            // the write fails instead.
            new FileOutputStream(TunHost.BuilderHost.tun[1].getFileDescriptor()).write(packet);
        } catch (java.io.IOException closed) {
            // The read end is gone: the pending read fails and the loop ends as well.
        }
        loop.join(2000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void startWithoutConsentStopsAndTheStartAfterConsentOpensTheTunnel() throws Exception {
        TunHost.BuilderHost.refused = true;
        ServiceController<StrongerVpnService> controller = Robolectric.buildService(StrongerVpnService.class, new Intent());
        StrongerVpnService service = controller.create().startCommand(0, 1).get();
        // With consent refused, the start ends in stopSelf and no tunnel.
        assertFalse(service.connected.get());
        assertTrue(shadowOf(service).isStoppedBySelf());

        TunHost.BuilderHost.refused = false;
        controller.startCommand(0, 2);
        assertEquals(1, TunHost.BuilderHost.established);
        assertTrue(service.connected.get());
        assertTrue(StrongerVpnService.running);
        controller.destroy();
        // Closing the test's end of the tunnel lets the loop's pending read return, as the write
        // after destroy does in the first test.
        TunHost.BuilderHost.tun[1].close();
    }

    @Test
    public void revokeClosesTheTunnel() {
        StrongerVpnService service = Robolectric.buildService(StrongerVpnService.class, new Intent()).create().startCommand(0, 1).get();
        service.onRevoke();
        assertNull(service.vpnInterface);
        assertFalse(service.connected.get());
        assertFalse(StrongerVpnService.running);
    }

    @Test
    public void blockedNameIsAnsweredWithZeroAddressAndRecorded() throws Exception {
        StrongerVpnService service = service();
        int before = new BlockCounterOverlay(context).count();
        byte[] reply = handle(service, DnsPackets.ipv4(DnsPackets.query("www.pornhub.com", 1), 53));
        // The block count is updated through the main looper, so the looper is idled before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, new BlockCounterOverlay(context).count());
        ByteBuffer b = ByteBuffer.wrap(reply);
        // The IPv4 total length matches the reply's size, and source and destination are swapped:
        // the server .2 now sends to the client .1.
        assertEquals(reply.length, b.getShort(2));
        assertArrayEquals(new byte[]{10, 111, (byte) 222, 2}, Arrays.copyOfRange(reply, 12, 16));
        assertArrayEquals(new byte[]{10, 111, (byte) 222, 1}, Arrays.copyOfRange(reply, 16, 20));
        assertEquals(53, b.getShort(20));
        // Masked because 40000 does not fit in a signed short.
        assertEquals(40000, b.getShort(22) & 0xffff);
        // A header whose words sum to 0xffff carries a valid checksum.
        assertEquals(0xffff, DnsPackets.sum(reply, 0, 20, 0));
        assertArrayEquals(new byte[4], lastAddress(reply, 4));
        // The answer count sits at DNS offset 6, after the 28 bytes of IP and UDP headers.
        assertEquals(1, b.getShort(28 + 6));
    }

    @Test
    public void blockedNameOverIpv6HasAValidUdpChecksum() throws Exception {
        byte[] reply = handle(service(), DnsPackets.ipv6(DnsPackets.query("xnxx.com", 28)));
        assertEquals(0x60, reply[0] & 0xf0);
        assertArrayEquals(DnsPackets.SERVER6, Arrays.copyOfRange(reply, 8, 24));
        assertArrayEquals(DnsPackets.CLIENT6, Arrays.copyOfRange(reply, 24, 40));
        int udpLength = reply.length - 40;
        // The UDP checksum over IPv6 covers a pseudo-header of source, destination, 32-bit UDP
        // length and 32-bit next header 17, built here from the reply's swapped addresses.
        ByteBuffer pseudo = ByteBuffer.allocate(40).put(DnsPackets.SERVER6).put(DnsPackets.CLIENT6).putInt(udpLength).putInt(17);
        int sum = DnsPackets.sum(pseudo.array(), 0, 40, 0);
        // Adding the UDP segment, checksum included, must give 0xffff.
        assertEquals(0xffff, DnsPackets.sum(reply, 40, reply.length, sum));
        assertArrayEquals(new byte[4], lastAddress(reply, 4));
    }

    @Test
    public void safeSearchNameGetsTheSafeHostsAddressUnderTheAskedName() throws Exception {
        byte[] query = DnsPackets.query("google.com", 1);
        byte[] reply = handle(service(), DnsPackets.ipv4(query, 53));
        // The A question is answered with SAFE_GOOGLE, the address the resolver's table holds for
        // the safe-search host, and only that one lookup goes upstream.
        assertArrayEquals(SAFE_GOOGLE, lastAddress(reply, 4));
        // The question stays the client's: google.com, right after the header.
        assertArrayEquals(Arrays.copyOfRange(query, 12, query.length), Arrays.copyOfRange(reply, 28 + 12, 28 + query.length));
        assertEquals(1, resolver.queries);

        // Deleted so that the next handle() reads only the new reply.
        tunOut.delete();
        byte[] reply6 = handle(service(), DnsPackets.ipv6(DnsPackets.query("youtube.com", 28)));
        // The IPv6 reply carries the address held under "restrict.youtube.com/28", which begins
        // 0x20.
        assertEquals(0x20, reply6[reply6.length - 16]);
    }

    @Test
    public void safeSearchNameWithoutSafeAddressForwardsTheOriginalQuery() throws Exception {
        // No AAAA for forcesafesearch.google.com: the original query goes upstream as it is.
        byte[] reply = handle(service(), DnsPackets.ipv4(DnsPackets.query("google.com", 28), 53));
        // Two queries reach the resolver: the safe host's AAAA lookup, which finds nothing, then
        // the original question, which also has no AAAA in the table, so the answer count is 0.
        assertEquals(2, resolver.queries);
        assertEquals(0, ByteBuffer.wrap(reply).getShort(28 + 6));
    }

    @Test
    public void otherNamesAreForwardedOnTheirOwnPath() throws Exception {
        byte[] reply = handle(service(), DnsPackets.ipv4(DnsPackets.query("example.com", 1), 53));
        // Forwarded replies go back in the query's IP version, 0x45 for IPv4 and version nibble 6
        // for IPv6, each carrying the table's address.
        assertEquals(0x45, reply[0]);
        assertArrayEquals(EXAMPLE, lastAddress(reply, 4));
        tunOut.delete();
        byte[] reply6 = handle(service(), DnsPackets.ipv6(DnsPackets.query("example.com", 28)));
        assertEquals(0x60, reply6[0] & 0xf0);
        assertEquals(0x20, reply6[reply6.length - 16]);
    }

    @Test
    public void failedResolverGivesNoAnswer() throws Exception {
        // With the socket closed, no reply comes from upstream.
        resolver.socket.close();
        StrongerVpnService service = service();
        try (FileOutputStream out = new FileOutputStream(tunOut)) {
            service.handlePacket(DnsPackets.ipv4(DnsPackets.query("example.com", 1), 53), 41, out);
            // Waits longer than the 5 s poll in handle() before checking that nothing was written.
            Thread.sleep(5600);
        }
        assertEquals(0, tunOut.length());
    }

    @Test
    public void packetsThatAreNotDnsQueriesAreDropped() throws Exception {
        StrongerVpnService service = service();
        byte[] query = DnsPackets.query("pornhub.com", 1);
        // Each packet fails one condition of a DNS query: port 443 instead of 53, protocol 6 (TCP)
        // instead of UDP, no DNS payload, 35 bytes that leave only 7 of the 12-byte DNS header,
        // and an IPv6 packet that is nothing but its 40-byte header.
        byte[] otherPort = DnsPackets.ipv4(query, 443);
        byte[] tcp = DnsPackets.ipv4(query, 53);
        tcp[9] = 6;
        byte[] empty = DnsPackets.ipv4(new byte[0], 53);
        byte[] truncated = Arrays.copyOf(DnsPackets.ipv4(query, 53), 35);
        byte[] shortV6 = Arrays.copyOf(DnsPackets.ipv6(query), 40);
        try (FileOutputStream out = new FileOutputStream(tunOut)) {
            for (byte[] packet : new byte[][]{otherPort, tcp, empty, truncated, shortV6}) {
                service.handlePacket(packet, packet.length, out);
            }
        }
        assertEquals(0, tunOut.length());
    }
}
