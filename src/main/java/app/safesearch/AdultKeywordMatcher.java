package app.safesearch;

import Z0.f_2;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filtra Comparação De Palavras
 */
public abstract class AdultKeywordMatcher {
    public static final ArrayList KEYWORD_PATTERNS;

    static {
        // Keywords are lowercase and unaccented, the same form findMatchingKeyword reduces text
        // to; list order decides which keyword is reported when several match.
        Iterable keywords = T0.c_2.I(new String[]{
                "porn", "porno", "pornografia", "pornography", "xxx", "hentai", "camgirl", "camgirls",
                "camwhore", "sexcam", "livesex", "milfporn", "nsfw", "jizz", "cumshot", "creampie", "bukkake",
                "gangbang", "jerkoff", "onlyfans", "fapping", "masturbar", "masturbate", "masturbacion", "desnuda",
                "desnudas", "desnudo", "desnudos", "nude", "nudes", "naked", "tits", "boobs", "tetas", "vagina",
                "pussy", "penis", "pene", "erotica", "erotico", "anal", "blowjob", "chicas calientes",
                "video porno", "videos porno", "pelicula porno", "peliculas porno", "sexo gratis", "sexo duro",
                "actrices porno", "modelos desnudas", "webcam sexo", "free porn", "hot naked", "nude pics",
                "sex video", "watch porn"
        });
        ArrayList arrayList = new ArrayList(f_2.O(keywords));
        Iterator it = keywords.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            s1.d pattern;
            // Frases com espaço casam em qualquer posição; palavras isoladas exigem limite de palavra
            if (s1.e_2.y(str, ' ')) {
                // Phrases are quoted so their characters are literal, and they match anywhere,
                // even inside longer words.
                String quote = Pattern.quote(str);
                pattern = new s1.d(quote);
            } else {
                String quote = Pattern.quote(str);
                // \b needs a word/non-word transition, so porn matches "free porn" but not
                // "pornstar".
                pattern = new s1.d("\\b" + quote + "\\b");
            }
            arrayList.add(new Y0.b_2(str, pattern));
        }

        KEYWORD_PATTERNS = arrayList;
    }

    /**
     * Visualiza Filtro De Palavras
     * @param text texto a verificar
     * @return a palavra-chave encontrada, ou null se nenhuma casar
     */
    public static String findMatchingKeyword(String text) {
        // Empty or blank text returns null before any regex work.
        if (text.length() == 0) {
            return null;
        }
        p1.a_2 indices = new p1.c_2(0, text.length() - 1, 1);
        boolean isBlank = true;
        if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
            p1.b_2 indexIterator = (p1.b_2) indices.iterator();
            while (true) {
                if (!indexIterator.c) {
                    break;
                }
                int nextInt = indexIterator.a();
                if (!Character.isWhitespace(text.charAt(nextInt))) {
                    // isSpaceChar also counts characters such as the no-break space U+00A0 as
                    // blank, which isWhitespace does not.
                    if (!Character.isSpaceChar(text.charAt(nextInt))) {
                        isBlank = false;
                    }
                    if (!isBlank) {
                        break;
                    }
                }
            }
        }
        if (isBlank) {
            return null;
        }
        // Lowercase, decompose with NFD and strip combining marks, so "Pornografía" becomes
        // "pornografia" and accented input still meets the unaccented keywords.
        String h = text.toLowerCase(Locale.ROOT);
        String normalized = Normalizer.normalize(h, Normalizer.Form.NFD);
        Pattern compile = Pattern.compile("\\p{M}");
        Matcher matcher = compile.matcher(normalized);
        String replaceAll = matcher.replaceAll("");

        for (Iterator<Y0.b_2> iterator = KEYWORD_PATTERNS.iterator(); iterator.hasNext();) {
            Y0.b_2 keyword = iterator.next();
            String key = (String) keyword.a;
            s1.d pattern = (s1.d) keyword.b;
            // find() searches anywhere in the text; the first pattern in list order wins.
            if (pattern.a.matcher(replaceAll).find()) {
                return key;
            }
        }

        return null;
    }
}
