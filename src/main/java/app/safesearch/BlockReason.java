package app.safesearch;

/**
 * Razão de bloqueio
 */
public enum BlockReason {
    /**
     * NONE goes with blocked false; DOMAIN or KEYWORD names the list that matched.
     */
    DOMAIN,
    KEYWORD,
    NONE
}
