/*
 * Two service jobs selected by $id. Id 0 records the active window's package as foregroundPackage
 * and collects media candidates. It then posts them, with the carried string, to RectTrackingTask
 * id 0 on the main thread. Id 1 clears phraseCheckPending and logs a block when the focused text
 * contains an adult keyword.
 */
package app.accessibility.task;

import kotlin.collections.CollectionsKt;

import android.view.accessibility.AccessibilityNodeInfo;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

import app.overlay.BlockCounterOverlay;
import app.safesearch.AdultKeywordMatcher;

/** Tareas del servicio: 0 lee el paquete activo y busca candidatos, 1 registra una frase bloqueada. */
public final class PackageNameTask implements Runnable {
    public final int $id;
    public final StrongerAccessibilityService service;
    /**
     * Holds the expected package for id 0 and the focused text for id 1; may be null.
     */
    public final String phrase;

    public PackageNameTask(StrongerAccessibilityService service, String str, int id) {
        this.$id = id;
        this.service = service;
        this.phrase = str;
    }

    @Override
    public final void run() {
        String match = null;
        switch ($id) {
            case 0: {
                StrongerAccessibilityService service = this.service;
                String phraseText = this.phrase;
                String packageName = null;
                try {
                    AccessibilityNodeInfo root =
                            service.getRootInActiveWindow();
                    if (root != null) {
                        CharSequence string = root.getPackageName();
                        if (string != null) packageName = string.toString();
                    }
                } catch (Exception e1) {
                }
                // The app's own package is ignored, so its windows do not replace the tracked
                // foreground app; a null or failed read also leaves it unchanged.
                if (packageName != null && !packageName.equals("com.melvonor.app")) {
                    service.foregroundPackage = packageName;
                }
                Iterable iterable = null;
                // Sin candidatos si la búsqueda falla.
                try {
                    iterable = service.findMediaRects();
                } catch (Exception e2) {
                    // A failed search posts an empty list, which RectTrackingTask treats as no
                    // candidates.
                    iterable = CollectionsKt.emptyList();
                }
                // phraseText becomes the payload that RectTrackingTask compares against
                // lastPackage to spot a stale scan.
                service.mainHandler.post(new RectTrackingTask(service, phraseText, iterable, 0));
                return;
            }
            default: {
                StrongerAccessibilityService service = this.service;
                // Cleared before matching, so a null or unmatched text still releases the pending
                // check.
                service.phraseCheckPending = false;
                String text = this.phrase;
                if (text != null) {
                    match = AdultKeywordMatcher.findMatchingKeyword(text);
                }
                if (match != null) {
                    ((BlockCounterOverlay) service.blockCounter.getValue()).recordBlock("frase:" + match);
                }
                return;
            }
        }
    }
}
