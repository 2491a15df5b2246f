package com.melvonor.app.vpn;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Map;

/** Test helper: DNS queries in IPv4/IPv6 UDP packets, and a small resolver on 127.0.0.1. */
final class DnsPackets {
    /**
     * Writes the fixed 12-byte header, then each label as a length byte followed by its
     * characters, then a zero byte to end the name, the query type in one byte and class 1.
     * "example.com" becomes 7 example 3 com 0, so the query is 12 + 12 + 5 = 29 bytes.
     */
    static byte[] query(String name, int qtype) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x12, 0x34, 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : name.split("\\.")) {
            out.write(label.length());
            out.writeBytes(label.getBytes());
        }
        out.writeBytes(new byte[]{0, 0, (byte) qtype, 0, 1});
        return out.toByteArray();
    }

    /**
     * Prepends a 20-byte IPv4 header and an 8-byte UDP header: total length 28 plus the payload,
     * TTL 64, protocol 17 (UDP), with both checksums left at 0.
     */
    static byte[] ipv4(byte[] dns, int dstPort) {
        ByteBuffer b = ByteBuffer.allocate(28 + dns.length);
        b.put((byte) 0x45).put((byte) 0).putShort((short) (28 + dns.length)).putInt(0).put((byte) 64).put((byte) 17).putShort((short) 0);
        b.put(new byte[]{10, 111, (byte) 222, 1}).put(new byte[]{10, 111, (byte) 222, 2});
        b.putShort((short) 40000).putShort((short) dstPort).putShort((short) (8 + dns.length)).putShort((short) 0).put(dns);
        return b.array();
    }

    static final byte[] CLIENT6 = addr6(1);
    static final byte[] SERVER6 = addr6(2);

    /**
     * Builds fd00:5715:0:1::last, so addr6(2) is the tunnel's DNS server address.
     */
    static byte[] addr6(int last) {
        byte[] a = new byte[16];
        a[0] = (byte) 0xfd;
        a[2] = 0x57;
        a[3] = 0x15;
        a[7] = 1;
        a[15] = (byte) last;
        return a;
    }

    /**
     * Adds a 40-byte IPv6 header (version 6, payload length, next header 17, hop limit 64) and an
     * 8-byte UDP header to port 53.
     */
    static byte[] ipv6(byte[] dns) {
        ByteBuffer b = ByteBuffer.allocate(48 + dns.length);
        b.putInt(0x60000000).putShort((short) (8 + dns.length)).put((byte) 17).put((byte) 64).put(CLIENT6).put(SERVER6);
        b.putShort((short) 40000).putShort((short) 53).putShort((short) (8 + dns.length)).putShort((short) 0).put(dns);
        return b.array();
    }

    /** One's-complement sum of 16-bit words, folded. */
    static int sum(byte[] data, int from, int to, int start) {
        int sum = start;
        for (int i = from; i < to; i += 2) {
            // Words are read big-endian, and an odd last byte is padded with a zero low byte;
            // start carries a pseudo-header sum in, and a region with a correct checksum sums to
            // 0xffff.
            sum += ((data[i] & 255) << 8) | (i + 1 < to ? data[i + 1] & 255 : 0);
        }
        while ((sum >> 16) != 0) sum = (sum & 0xffff) + (sum >> 16);
        return sum;
    }

    /** A resolver on 127.0.0.1 that answers A/AAAA questions from its table, else with no answer. */
    static final class Resolver extends Thread {
        /**
         * Port 0 takes a free port, which the tests read back to point the service at this
         * resolver.
         */
        final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        final Map<String, byte[]> table;
        /**
         * volatile because the test thread reads the count that this thread writes.
         */
        volatile int queries;

        Resolver(Map<String, byte[]> table) throws Exception {
            this.table = table;
            // Daemon, so a resolver left running cannot keep the JVM alive.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    queries++;
                    int pos = 12;
                    StringBuilder name = new StringBuilder();
                    // Labels are read from offset 12 up to the zero byte, and pos ends on that
                    // byte.
                    while (buffer[pos] != 0) {
                        if (name.length() > 0) name.append('.');
                        name.append(new String(buffer, pos + 1, buffer[pos]));
                        pos += buffer[pos] + 1;
                    }
                    // Only the low byte of the query type is read, as query() writes only one.
                    int qtype = buffer[pos + 2];
                    byte[] address = table.get(name + "/" + qtype);
                    // Leaves room for the header, the question (the name, its zero byte, type and
                    // class, pos + 5 bytes in all) and an answer of 12 fixed bytes plus at most 16
                    // address bytes.
                    ByteBuffer reply = ByteBuffer.allocate(pos + 5 + 16 + 12);
                    // Echoes the query id and sets the response flags, one question, one answer or
                    // none, and zero other records.
                    reply.put(buffer, 0, 2).putShort((short) 0x8180).putShort((short) 1).putShort((short) (address == null ? 0 : 1)).putInt(0);
                    reply.put(buffer, 12, pos + 5 - 12);
                    if (address != null) {
                        // The answer name points back to offset 12, where the echoed question name
                        // starts; the TTL is 60.
                        reply.putShort((short) 0xc00c).putShort((short) qtype).putShort((short) 1).putInt(60).putShort((short) address.length).put(address);
                    }
                    socket.send(new DatagramPacket(reply.array(), reply.position(), packet.getSocketAddress()));
                } catch (Exception e) {
                    // Closing the socket makes receive throw, which ends the thread.
                    return;
                }
            }
        }
    }
}
