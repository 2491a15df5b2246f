/*
 * Robolectric shadows replace the system side of VpnService. protect() always reports success. The
 * Builder logs each address, DNS server and route into config, and establish() opens a pipe and
 * keeps both ends in tun. All of this state is static and nothing here resets it, so it carries
 * over between tests until a test clears it.
 */
package com.melvonor.app.vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

/** Test host for the VPN: the system's side of protect() and of the TUN device. */
@Implements(VpnService.class)
public class TunHost extends ShadowVpnService {
    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }

    /** The TUN device: establish() hands the service the read end of a pipe the test writes to. */
    @Implements(VpnService.Builder.class)
    public static class BuilderHost {
        public static final List<String> config = new ArrayList<>();
        /**
         * Index 0 went to the service and index 1 is the write end; each establish() replaces the
         * pair without closing the old one.
         */
        public static ParcelFileDescriptor[] tun;
        /**
         * Counts only the establish() calls that were not refused.
         */
        public static int established;
        /** Set when the user has not given (or has revoked) VPN consent: establish() gives null. */
        public static boolean refused;

        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefix) {
            config.add("address " + address + "/" + prefix);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            config.add("dns " + address);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefix) {
            config.add("route " + address + "/" + prefix);
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            if (refused) return null;
            established++;
            tun = ParcelFileDescriptor.createPipe();
            return tun[0];
        }
    }
}
