/*
 * Value type pairing a query name with its numeric query type. Two instances are equal when both
 * fields match, so it can serve as a map or set key.
 */
package vpn;

import kotlin.jvm.internal.Intrinsics;

public final class DnsQuestion {
    public final String name;
    public final int qtype;

    public DnsQuestion(String name, int qtype) {
        this.name = name;
        this.qtype = qtype;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DnsQuestion)) {
            return false;
        }
        DnsQuestion dnsQuestion = (DnsQuestion) other;
        // areEqual tolerates null names on either side.
        if (!Intrinsics.areEqual(this.name, dnsQuestion.name)) {
            return false;
        }
        return this.qtype == dnsQuestion.qtype;
    }

    public final int hashCode() {
        // This is name's hash times 31 plus qtype. For name "a" (hash 97) and qtype 1 that gives
        // 97 * 31 + 1 = 3008. Unlike equals, it dereferences name, so name must be non-null.
        return Integer.hashCode(this.qtype) + (this.name.hashCode() * 31);
    }

    public final String toString() {
        return "DnsQuestion(name=" + this.name + ", qtype=" + this.qtype + ")";
    }
}
