/*
 * Immutable result of a blocklist check, holding whether the host is blocked and why, and compared
 * by value on both fields.
 */
package app.safesearch;

/**
 * Classe Safe Search
 */
public final class SafeSearchCheck {
    public final boolean blocked;
    public final BlockReason reason;

    public SafeSearchCheck(boolean blocked, BlockReason reason) {
        this.blocked = blocked;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SafeSearchCheck)) return false;
        SafeSearchCheck other = (SafeSearchCheck) obj;
        return this.blocked == other.blocked && this.reason == other.reason;
    }

    @Override
    public final int hashCode() {
        // Needs a non-null reason. The blocked flag's hash is weighted by 31 before the reason's
        // hash is added.
        return this.reason.hashCode() + (Boolean.hashCode(this.blocked) * 31);
    }

    @Override
    public final String toString() {
        return "Check(blocked=" + this.blocked + ", reason=" + this.reason + ")";
    }
}
