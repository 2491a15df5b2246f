/*
 * Reports which adult keyword, if any, appears in free text. A static list of (keyword, regex)
 * pairs is built once. findMatchingKeyword lowercases the text, strips accents and returns the
 * first keyword whose regex is found, and blank input returns null before any matching.
 */
package app.safesearch;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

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
    /**
     * Kept in the iteration order of the keyword set, which setOf preserves, so earlier entries
     * win when several match.
     */
    public static final ArrayList KEYWORD_PATTERNS;

    static {
        Iterable keywords = SetsKt.setOf(new String[]{
                "porn", "porno", "pornografia", "pornography", "xxx", "hentai", "camgirl", "camgirls",
                "camwhore", "sexcam", "livesex", "milfporn", "nsfw", "jizz", "cumshot", "creampie", "bukkake",
                "gangbang", "jerkoff", "onlyfans", "fapping", "masturbar", "masturbate", "masturbacion", "desnuda",
                "desnudas", "desnudo", "desnudos", "nude", "nudes", "naked", "tits", "boobs", "tetas", "vagina",
                "pussy", "penis", "pene", "erotica", "erotico", "anal", "blowjob", "chicas calientes",
                "video porno", "videos porno", "pelicula porno", "peliculas porno", "sexo gratis", "sexo duro",
                "actrices porno", "modelos desnudas", "webcam sexo", "free porn", "hot naked", "nude pics",
                "sex video", "watch porn"
        });
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(keywords, 10));
        Iterator it = keywords.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            Regex pattern;
            // Frases com espaço casam em qualquer posição; palavras isoladas exigem limite de palavra
            if (StringsKt.contains(str, ' ', false)) {
                // Pattern.quote escapes regex metacharacters so each keyword matches literally.
                String quote = Pattern.quote(str);
                pattern = new Regex(quote);
            } else {
                String quote = Pattern.quote(str);
                // With word boundaries, the text "porno" does not match the pattern for "porn",
                // because the following "o" is a word character, so the loop goes on to the
                // "porno" entry.
                pattern = new Regex("\\b" + quote + "\\b");
            }
            arrayList.add(new Pair(str, pattern));
        }

        KEYWORD_PATTERNS = arrayList;
    }

    /**
     * Visualiza Filtro De Palavras
     * @param text texto a verificar
     * @return a palavra-chave encontrada, ou null se nenhuma casar
     */
    public static String findMatchingKeyword(String text) {
        if (text.length() == 0) {
            return null;
        }
        // isBlank stays true unless some character is neither whitespace nor a Unicode space
        // character, so text made only of spaces, tabs or no-break spaces counts as blank.
        IntProgression indices = new IntRange(0, text.length() - 1);
        boolean isBlank = true;
        if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
            IntProgressionIterator indexIterator = (IntProgressionIterator) indices.iterator();
            while (true) {
                if (!indexIterator.hasNext()) {
                    break;
                }
                int nextInt = indexIterator.nextInt();
                if (!Character.isWhitespace(text.charAt(nextInt))) {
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
        // NFD splits accented letters into a base letter plus combining marks, and removing \p{M}
        // drops the marks: "película" becomes "pelicula" and so matches the "pelicula porno"
        // phrase.
        String h = text.toLowerCase(Locale.ROOT);
        String normalized = Normalizer.normalize(h, Normalizer.Form.NFD);
        Pattern compile = Pattern.compile("\\p{M}");
        Matcher matcher = compile.matcher(normalized);
        String replaceAll = matcher.replaceAll("");

        for (Iterator<Pair> iterator = KEYWORD_PATTERNS.iterator(); iterator.hasNext();) {
            Pair keyword = iterator.next();
            String key = (String) keyword.getFirst();
            Regex pattern = (Regex) keyword.getSecond();
            // find() searches anywhere in the text, so phrase entries, which carry no word
            // boundaries, also match when embedded in longer words.
            if (pattern.toPattern().matcher(replaceAll).find()) {
                return key;
            }
        }

        return null;
    }
}
