/*
 * Unit tests for the host blocklist, the adult keyword matcher and the safe-search host redirect,
 * all static lookups that need no Android runtime. The cases pin down the normalisation rules:
 * hosts are trimmed and lower-cased, domains match themselves and their dot-separated subdomains,
 * and keywords fold case and accents. Search hosts, including the country variants of one engine,
 * map to a fixed restricted host.
 */
package app.safesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SafeSearchTest {

    @Test
    public void blocklistBlocksListedDomainsAndTheirSubdomains() {
        assertEquals(new SafeSearchCheck(true, BlockReason.DOMAIN), BlocklistChecker.check("pornhub.com"));
        // Surrounding spaces and mixed case still give a domain block, so check trims and
        // lower-cases before matching, and the leading www label counts as a subdomain.
        assertEquals(new SafeSearchCheck(true, BlockReason.DOMAIN), BlocklistChecker.check("  WWW.PornHub.COM "));
        assertEquals(new SafeSearchCheck(false, BlockReason.NONE), BlocklistChecker.check("example.com"));
    }

    @Test
    public void blocklistRulesSuffixKeywordAndBlank() {
        // Sharing trailing letters is not a subdomain.
        assertEquals(BlockReason.NONE, BlocklistChecker.check("notbeeg.com").reason);
        // A keyword anywhere in the host blocks when no domain matched.
        assertEquals(new SafeSearchCheck(true, BlockReason.KEYWORD), BlocklistChecker.check("myxxxsite.net"));
        // Whitespace-only input gives not-blocked with reason NONE rather than an exception.
        assertEquals(new SafeSearchCheck(false, BlockReason.NONE), BlocklistChecker.check("   "));
    }

    @Test
    public void keywordMatcherFindsWordsAndPhrases() {
        assertEquals("porno", AdultKeywordMatcher.findMatchingKeyword("Mira este video PORNO ya"));
        assertNull(AdultKeywordMatcher.findMatchingKeyword("el tiempo de mañana"));
    }

    @Test
    public void keywordMatcherRules() {
        // Single words need word boundaries.
        assertNull(AdultKeywordMatcher.findMatchingKeyword("pornstar"));
        // Phrases match anywhere; accents and case are folded.
        assertEquals("chicas calientes", AdultKeywordMatcher.findMatchingKeyword("lasCHICAS CALIENTESde"));
        // The accented input matches the unaccented keyword, and the value returned is the keyword
        // as listed, not the text that was passed in.
        assertEquals("pornografia", AdultKeywordMatcher.findMatchingKeyword("Pornografía"));
        // Blank text, including the no-break space, gives null.
        assertNull(AdultKeywordMatcher.findMatchingKeyword(""));
        assertNull(AdultKeywordMatcher.findMatchingKeyword(" \u00a0\t"));
    }

    @Test
    public void redirectMapsSearchHostsToSafeSearch() {
        assertEquals("forcesafesearch.google.com", SafeSearchRedirect.getSafeSearchHost("google.com"));
        assertEquals("restrict.youtube.com", SafeSearchRedirect.getSafeSearchHost("m.youtube.com"));
        // The trailing space and the capital letter are ignored.
        assertEquals("strict.bing.com", SafeSearchRedirect.getSafeSearchHost("Bing.com "));
        assertNull(SafeSearchRedirect.getSafeSearchHost("example.com"));
    }

    @Test
    public void redirectGoogleCountryDomains() {
        assertEquals("forcesafesearch.google.com", SafeSearchRedirect.getSafeSearchHost("google.com.br"));
        assertEquals("forcesafesearch.google.com", SafeSearchRedirect.getSafeSearchHost("google.de"));
        // A host that starts with the engine's name but ends in an unrelated domain gets no
        // mapping.
        assertNull(SafeSearchRedirect.getSafeSearchHost("google.example.org"));
    }
}
