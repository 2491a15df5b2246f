/*
 * Runs one blocking DNS round trip over UDP. It sends the raw query bytes to the configured
 * upstream resolver, waits for one datagram, and passes the reply bytes to the callback. It takes
 * no arguments, so every input is captured at construction, and each invocation opens and closes
 * its own socket.
 */
package vpn;

import android.content.SharedPreferences;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.melvonor.app.vpn.StrongerVpnService;

import kotlin.jvm.internal.Intrinsics;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import kotlin.jvm.internal.Lambda;

public final class DnsQueryTask extends Lambda implements Function0 {
    public final byte[] query;
    public final Function1 callback;
    public final StrongerVpnService service;

    public DnsQueryTask(StrongerVpnService strongerVpnService, byte[] query, Function1 callback) {
        super(0);
        this.service = strongerVpnService;
        this.query = query;
        this.callback = callback;
    }

    // Sends the query to the upstream resolver (setting "upstream_dns", default 1.1.1.1, port
    // "upstream_dns_port", default 53) and hands the reply, or null on failure, to the callback.
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Function1 resultCallback = this.callback;
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            // Protecting the socket makes its traffic bypass the tunnel, so the query does not
            // loop back into this service's own interface.
            this.service.protect(datagramSocket);
            // After 5000 ms with no reply, receive throws a timeout, which goes to the catch below
            // and the callback gets null.
            datagramSocket.setSoTimeout(5000);
            SharedPreferences settings = this.service.getSharedPreferences("stronger_settings", 0);
            // Mode 0 opens the preferences privately. getByName may do a lookup if the setting
            // holds a host name; if that fails it throws and ends on the null path.
            InetSocketAddress inetSocketAddress = new InetSocketAddress(InetAddress.getByName(settings.getString("upstream_dns", "1.1.1.1")), settings.getInt("upstream_dns_port", 53));
            byte[] queryBytes = this.query;
            datagramSocket.send(new DatagramPacket(queryBytes, queryBytes.length, inetSocketAddress));
            // A reply longer than 4096 bytes is cut to fit. copyOf then trims to the real length,
            // so a 120-byte reply becomes a 120-byte array.
            byte[] buffer = new byte[4096];
            DatagramPacket datagramPacket = new DatagramPacket(buffer, 4096);
            datagramSocket.receive(datagramPacket);
            byte[] copyOf = Arrays.copyOf(buffer, datagramPacket.getLength());
            Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
            resultCallback.invoke(copyOf);
        } catch (Exception e) {
            String msg = e.getMessage();
            Log.w("StrongerVpnService", "No se pudo resolver con el servidor DNS: " + msg);
            resultCallback.invoke(null);
        } finally {
            // The socket is closed on both the success and the failure path.
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
        return Unit.INSTANCE;
    }
}
