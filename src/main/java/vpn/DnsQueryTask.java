package vpn;

import android.util.Log;

import callbacks.DialogCallback;
import callbacks.ResultCallback;

import com.melvonor.app.vpn.StrongerVpnService;

import core.Unit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import runtime.Checks;
import runtime.FunctionBase;

public final class DnsQueryTask extends FunctionBase implements DialogCallback {
    public final byte[] query;
    public final ResultCallback callback;
    public final StrongerVpnService service;

    public DnsQueryTask(StrongerVpnService strongerVpnService, byte[] query, ResultCallback callback) {
        super(0);
        this.service = strongerVpnService;
        this.query = query;
        this.callback = callback;
    }

    // Sends the query to 1.1.1.1 and hands the reply, or null on failure, to the callback.
    @Override // callbacks.DialogCallback
    public final Object invoke() {
        ResultCallback resultCallback = this.callback;
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            // Keeps this socket's traffic outside the VPN tunnel; otherwise the query would come
            // back through the TUN interface.
            this.service.protect(datagramSocket);
            // receive() fails after 5000 ms without a reply, and the callback then gets null.
            datagramSocket.setSoTimeout(5000);
            InetSocketAddress inetSocketAddress = new InetSocketAddress(InetAddress.getByName("1.1.1.1"), 53);
            byte[] queryBytes = this.query;
            datagramSocket.send(new DatagramPacket(queryBytes, queryBytes.length, inetSocketAddress));
            // A reply longer than 4096 bytes is cut to 4096.
            byte[] buffer = new byte[4096];
            DatagramPacket datagramPacket = new DatagramPacket(buffer, 4096);
            datagramSocket.receive(datagramPacket);
            // Trimmed to the received length, e.g. a 120-byte reply gives a 120-byte array.
            byte[] copyOf = Arrays.copyOf(buffer, datagramPacket.getLength());
            Checks.checkValue(copyOf, "copyOf(...)");
            resultCallback.invoke(copyOf);
        } catch (Exception e) {
            String msg = e.getMessage();
            Log.w("StrongerVpnService", "No se pudo resolver v\u00eda 1.1.1.1: " + msg);
            resultCallback.invoke(null);
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
        return Unit.INSTANCE;
    }
}
