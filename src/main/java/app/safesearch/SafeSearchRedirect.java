/*
 * Maps a search or video host to the host name that serves its restricted mode, or returns null
 * when the host has none.
 */
package app.safesearch;

import java.util.Locale;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Redirecionamento Safe Search
 */
public abstract class SafeSearchRedirect {

    public static final Regex GOOGLE_DOMAIN_PATTERN = new Regex("^google\\.[a-z]{2,3}(\\.[a-z]{2})?$");

    public static String getSafeSearchHost(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        String normalized = StringsKt.trim((CharSequence) h).toString();

        if (normalized.equals("google.com") || GOOGLE_DOMAIN_PATTERN.toPattern().matcher(normalized).matches()) {
            return "forcesafesearch.google.com";
        }
        if (normalized.equals("youtube.com") || normalized.equals("m.youtube.com") || normalized.equals("youtu.be")) {
            return "restrict.youtube.com";
        }
        if (normalized.equals("bing.com")) {
            return "strict.bing.com";
        }
        // Any other host, including www-prefixed forms of the names above, gets null.
        return null;
    }
}
