/*
 * Classifies a host name as blocked by domain, blocked by keyword, or not blocked. check
 * lowercases and trims the host, then tests it against DOMAINS as an exact name or a subdomain.
 * Only if no domain matches does it test KEYWORDS as plain substrings. Because domains are tried
 * first, a listed domain that also contains a keyword is reported with reason DOMAIN. Both sets
 * are built once in the static initializer and only read afterwards.
 */
package app.safesearch;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/**
 * Checker De Bloqueios (Lista de bloqueios)
 */
public abstract class BlocklistChecker {
    /**
     * Entries are lowercase names without a leading dot, matched against the whole host or against
     * its suffix after a dot.
     */
    public static final Set DOMAINS;
    /**
     * Matched as raw substrings of the host, with no word boundaries, so they also hit inside
     * longer labels.
     */
    public static final Set KEYWORDS;

    static {
        // Adding an entry here blocks that name and every name under it.
        DOMAINS = SetsKt.setOf(new String[]{
                "pornhub.com", "pornhubpremium.com", "xvideos.com", "xvideos2.com", "xvideos4.com",
                "xnxx.com", "xnxx2.com", "xhamster.com", "xhamster2.com", "xhamster.desi",
                "xhamsterlive.com", "redtube.com", "youporn.com", "youporngay.com", "tube8.com",
                "spankbang.com", "spankwire.com", "keezmovies.com", "extremetube.com", "mofos.com",
                "brazzers.com", "realitykings.com", "bangbros.com", "naughtyamerica.com",
                "digitalplayground.com", "twistys.com", "babes.com", "fakehub.com", "blacked.com",
                "blackedraw.com", "tushy.com", "tushyraw.com", "vixen.com", "deeper.com",
                "wicked.com", "evilangel.com", "kink.com", "wowgirls.com", "nubiles.net",
                "nubilefilms.com", "teamskeet.com", "nfbusty.com", "metart.com", "sexart.com",
                "x-art.com", "joymii.com", "hegre.com", "playboy.com", "playboyplus.com",
                "penthouse.com", "hustler.com", "porn.com", "pornmd.com", "porntrex.com",
                "porntube.com", "pornone.com", "porndig.com", "porndoe.com", "pornhd.com",
                "pornhat.com", "porngo.com", "pornhits.com", "pornktube.com", "pornrox.com",
                "porn300.com", "porn7.xxx", "pornoxo.com", "palimas.com", "hqporner.com",
                "hclips.com", "txxx.com", "upornia.com", "vjav.com", "hdzog.com", "voyeurhit.com",
                "thegay.com", "shooshtime.com", "sunporno.com", "drtuber.com", "nuvid.com",
                "proporn.com", "vporn.com", "yourlust.com", "empflix.com", "tnaflix.com",
                "fapdu.com", "faphouse.com", "eporner.com", "motherless.com", "thumbzilla.com",
                "youjizz.com", "ijzzy.com", "jizzbunker.com", "trannytube.tv", "shemalez.com",
                "shemale.asia", "gaymaletube.com", "boyfriendtv.com", "men.com", "sean-cody.com",
                "seancody.com", "cockyboys.com", "gayporn.com", "pornbb.org", "pornolab.net",
                "javhd.com", "javhihi.com", "javmost.com", "javfinder.com", "javbus.com",
                "javlibrary.com", "jav.guru", "r18.com", "dmm.co.jp", "caribbeancom.com",
                "1pondo.tv", "heyzo.com", "tokyo-hot.com", "hentaihaven.xxx", "hanime.tv",
                "nhentai.net", "e-hentai.org", "exhentai.org", "hentai2read.com", "hentaifox.com",
                "hentai.tv", "hentaigasm.com", "rule34.xxx", "rule34.paheal.net", "gelbooru.com",
                "e621.net", "sankakucomplex.com", "chan.sankakucomplex.com", "multporn.net",
                "chaturbate.com", "stripchat.com", "bongacams.com", "cam4.com", "camsoda.com",
                "myfreecams.com", "livejasmin.com", "flirt4free.com", "streamate.com", "imlive.com",
                "cams.com", "xlovecam.com", "jerkmate.com", "onlyfans.com", "fansly.com",
                "manyvids.com", "clips4sale.com", "iwantclips.com", "fancentro.com", "adultwork.com",
                "niteflirt.com", "fapello.com", "coomer.su", "coomer.party", "kemono.su",
                "kemono.party", "thothub.tv", "thotslife.com", "leakedzone.com", "erome.com",
                "sxyprn.com", "perfectgirls.net", "porzo.com", "yespornplease.com", "pornone.tv",
                "4tube.com", "xbabe.com", "gotporn.com", "anysex.com", "porntn.com",
                "analdin.com", "befuck.com", "beeg.com", "lobstertube.com", "okxxx.com",
                "okporn.com", "porn4days.com", "dtvideo.com", "zbporn.com", "ashemaletube.com",
                "katestube.com", "freeones.com", "iafd.com", "adultdvdempire.com", "adultempire.com",
                "aebn.com", "clips4sale.net", "pornpics.com", "sex.com", "sexo.com", "sexvid.xxx",
                "sexu.com", "sextvx.com", "sexykittenporn.com", "nudevista.com", "nudez.com",
                "thenude.com", "metartnetwork.com", "elitebabes.com", "babesource.com",
                "bunnylust.com", "definebabe.com", "morazzia.com", "pornpics.de", "imagefap.com",
                "pichunter.com", "sexvideos.com", "xxx.com", "xxxbunker.com", "xxxdan.com",
                "xxxvideos247.com", "fuq.com", "fux.com", "nonktube.com", "watchmygf.me",
                "gfrevenge.com", "porndroids.com", "wankoz.com", "darkxxxtube.com", "ah-me.com",
                "pornid.xxx", "pornhoarder.tv", "daftsex.com", "daftporn.com", "noodlemagazine.com",
                "porntop.com", "incestflix.com", "familyporn.tv", "watchpornfree.at", "pornky.com",
                "pornhat.tube", "freixxx.com", "camwhores.tv", "camvideos.tv", "recordedcams.com",
                "anon-v.com", "sextb.net", "missav.com", "supjav.com", "javgg.net", "avgle.com",
                "thisav.com", "javtiful.com", "porngays.com", "gay0day.com", "gaystream.pw",
                "boyztube.com", "homoxxx.net", "literotica.com", "asstr.org", "nifty.org",
                "storiesonline.net", "lushstories.com", "adultfriendfinder.com", "ashleymadison.com",
                "benaughty.com", "fling.com", "onlyfans.io", "fapello.pics", "boobpedia.com",
                "babepedia.com", "theporndude.com", "pornmate.com", "porngo.tv", "severeporn.com",
                "wetplace.com"
        });

        /**
         * Keywords
         */
        KEYWORDS = SetsKt.setOf(new String[]{
                "porn", "porno", "xxx", "xvideos", "xhamster", "xnxx", "hentai", "camgirl",
                "camgirls", "camwhore", "sexcam", "livesex", "fuck", "milfporn", "redtube",
                "youporn", "brazzers", "onlyfans", "nsfw", "nudegirls", "nudez", "jizz", "cumshot",
                "creampie", "bukkake", "gangbang", "jerkoff"
        });
    }

    /**
     * host must be non-null. Lowercasing with Locale.ROOT keeps the comparison independent of the
     * device's default locale.
     */
    public static SafeSearchCheck check(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        // Surrounding whitespace is removed so a padded host still equals a set entry.
        String normalized = StringsKt.trim((CharSequence) h).toString();
        if (normalized.length() == 0) {
            // An empty or whitespace-only host is reported as not blocked, with reason NONE.
            return new SafeSearchCheck(false, BlockReason.NONE);
        }
        Iterator iterator = DOMAINS.iterator();
        while (true) {
            if (iterator.hasNext()) {
                Object next = iterator.next();
                String domain = (String) next;
                // Bloqueia o próprio domínio e qualquer subdomínio dele
                if (!normalized.equals(domain)) {
                    // Requiring the dot means entry "d.com" matches host "x.d.com" but not
                    // "xd.com", so unrelated names that merely end in the same letters are not
                    // blocked.
                    if (!normalized.endsWith("." + domain)) {
                        continue;
                    }
                }
                return new SafeSearchCheck(true, BlockReason.DOMAIN);
            } else {
                // Reached only when no domain matched.
                Iterator iterator2 = KEYWORDS.iterator();
                while (true) {
                    if (iterator2.hasNext()) {
                        Object next2 = iterator2.next();
                        String keyword = (String) next2;
                        // ignoreCase is false because both sides are already lowercase. A host
                        // containing a keyword anywhere, including in a subdomain label, is
                        // blocked.
                        if (StringsKt.contains(normalized, keyword, false)) {
                            return new SafeSearchCheck(true, BlockReason.KEYWORD);
                        }
                    } else {
                        // Every keyword was checked without a hit.
                        return new SafeSearchCheck(false, BlockReason.NONE);
                    }
                }
            }
        }
    }
}
