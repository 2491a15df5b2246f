package app.safesearch;

import java.util.Locale;

/**
 * Redirecionamento Safe Search
 */
public abstract class SafeSearchRedirect {

    /**
     * Whole-string match: google. plus a two- or three-letter label and an optional two-letter
     * one, e.g. google.de or google.com.br.
     */
    public static final s1.d GOOGLE_DOMAIN_PATTERN = new s1.d("^google\\.[a-z]{2,3}(\\.[a-z]{2})?$");

    public static String getSafeSearchHost(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        String normalized = s1.e_2.E(h);

        if (normalized.equals("google.com") || GOOGLE_DOMAIN_PATTERN.a.matcher(normalized).matches()) {
            return "forcesafesearch.google.com";
        }
        if (normalized.equals("youtube.com") || normalized.equals("m.youtube.com") || normalized.equals("youtu.be")) {
            return "restrict.youtube.com";
        }
        if (normalized.equals("bing.com")) {
            return "strict.bing.com";
        }
        // Null means no rewrite applies to this host.
        return null;
    }
}
