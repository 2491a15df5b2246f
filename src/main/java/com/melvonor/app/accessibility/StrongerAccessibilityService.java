/*
 * Watches the foreground app through accessibility events, covers screen content with a blur
 * overlay, and checks browser hosts and on-screen text against blocklists. onAccessibilityEvent
 * tracks the foreground package, matches event text, reads the browser address bar, and then calls
 * poll at most every 80 ms. poll picks a path for each package: trusted apps clear the overlay;
 * unhealthy analysis, browsers and capture-only apps get whole-frame classification; any other app
 * gets a node scan on a background task. Classification goes through scheduleClassify and
 * captureFrame on a single-thread analysis executor, guarded by the classifying flag and a
 * watchdog that replaces a stuck executor. onServiceConnected must run before poll, updateOverlay
 * or updateUnsafeState, because it creates the overlay, loads the model and resolves the launcher
 * package.
 */
package com.melvonor.app.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import app.overlay.BlockCounterOverlay;
import app.overlay.BlurOverlayManager;

import kotlin.collections.ArraysKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import java.util.ArrayDeque;

import com.melvonor.app.R;
import com.melvonor.app.capture.LegacyScreenCaptureService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;

import kotlin.jvm.functions.Function1;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ml.ContentClassifier;

import org.json.JSONArray;
import org.json.JSONObject;

import app.safesearch.AdultKeywordMatcher;
import app.safesearch.BlocklistChecker;
import app.safesearch.SafeSearchCheck;

import android.view.Display;

import support.InitRunnable;
import support.InterpreterOptions;

import app.accessibility.task.AnalyzeScreenLambda;
import app.accessibility.task.CaptureFrameTask;
import app.accessibility.task.CharSequenceToStringLambda;
import app.accessibility.task.AccessibilityTask;
import app.accessibility.task.MosaicFallbackTask;
import app.accessibility.task.TrackedNode;
import app.accessibility.task.JsonLengthTask;
import app.accessibility.task.LazyServiceProvider;
import app.accessibility.task.PackageNameTask;
import app.accessibility.task.ScreenshotCallbackAdapter;
import app.accessibility.task.ServiceActionTask;
import app.accessibility.task.TrackState;


import app.fragment.TierShortcutPanel;


public final class StrongerAccessibilityService extends AccessibilityService {

    /**
     * Set true in onServiceConnected and false in onDestroy; volatile so other threads see the
     * current value.
     */
    public static volatile boolean isRunning;

    /**
     * Lower-case substrings tested against a node's lower-cased class name in findMediaRects; one
     * match marks the node as media whatever its children or text.
     */
    public static final List mediaClassNames = ArraysKt.asList(new String[]{"image", "video", "surface",
            "texture", "photo", "media"});

    /**
     * Trusted by isTrustedPackage along with this app, the system UI and the resolved home
     * package; the settings package is included, so it is never covered either.
     */
    public static final Set launcherPackages = SetsKt.setOf(new String[]{
            "com.miui.home", "com.android.launcher3", "com.google.android.apps.nexuslauncher",
            "com.teslacoilsw.launcher", "com.microsoft.launcher", "com.sec.android.app.launcher",
            "com.huawei.android.launcher", "com.coloros.launcher", "com.oppo.launcher",
            "com.oneplus.launcher", "com.android.settings"});

    /**
     * Packages that poll sends to whole-frame classification instead of a node scan; filled in the
     * static block with a single entry.
     */
    public static final Set screenCapturePackages;

    // Browser package -> view ids of its address bar
    public static final LinkedHashMap urlBarIds;

    /**
     * Read only by isBrowser; it holds more packages than urlBarIds, and a browser without an
     * entry there is probed only through the "<pkg>:id/url_bar" fallback id.
     */
    public static final Set browserPackages;

    /**
     * Throttles readUrl in onAccessibilityEvent to once every 300 ms across all browsers.
     */
    public long lastUrlCheckTime;

    /**
     * Set when a blocked host triggers the back action; while true, a later blocked host is still
     * counted but no further back action is sent.
     */
    public boolean backPressed;

    /**
     * Committed full-cover decision from the hysteresis in updateUnsafeState; poll clears it at
     * once for trusted packages.
     */
    public boolean unsafeState;

    /**
     * Target state waiting out its delay; null when no change is pending.
     */
    public Boolean pendingUnsafeState;

    /**
     * Time at which the current pending target was first seen; the delay is measured from here.
     */
    public long pendingStateSince;

    public boolean reportedUnsafeState;

    /**
     * Package of the default home activity, resolved once on connect; may stay null, in which case
     * only launcherPackages applies.
     */
    public String launcherPackage;

    public long lastSwitchTime;

    public long lastFrameTime;

    public int frameCount;

    /**
     * Created in onServiceConnected; poll, updateOverlay, updateUnsafeState, onInterrupt and
     * onDestroy use it without a null check.
     */
    public BlurOverlayManager overlay;

    public TierShortcutPanel tapController;

    /**
     * Ensures the ServiceActionTask with code 1 is submitted only once, on the first throttled
     * text pass of onAccessibilityEvent.
     */
    public boolean captureStarted;

    /**
     * Written by event handling and by poll's refresh, and read by poll; neither the type 32
     * events nor the poll refresh ever store this app's own package here.
     */
    public volatile String foregroundPackage;

    /**
     * Limits poll's refresh from the active window to once per second.
     */
    public long lastPollTime;

    /**
     * Set before a PackageNameTask is queued; while it is true, poll queues no further scan for
     * ordinary apps.
     */
    public boolean scanPending;

    /**
     * Updated by swipeUp and by scroll events from other apps.
     */
    public long lastGestureTime;

    /**
     * Cleared on every package change; updateOverlay passes its negation as the first argument to
     * showState.
     */
    public boolean overlayLocked;

    public int stableFrameCount;

    public String lastPackage;

    /**
     * Baseline for the 15-second watchdog in poll.
     */
    public long classifyStartTime;

    /**
     * Incremented each time the watchdog replaces the analysis executor; scheduleClassify passes
     * the current value along with each classification request.
     */
    public int executorRecreateCount;

    /**
     * Limits poll to once every 80 ms from onAccessibilityEvent.
     */
    public long lastDetectTime;

    /**
     * Limits scheduleClassify to one request every 900 ms.
     */
    public long lastScheduleTime;

    /**
     * True from scheduleClassify until it is cleared; while set, no new frame is requested, and
     * the watchdog clears it after 15 s.
     */
    public boolean classifying;

    /**
     * Limits the keyword text check to once every 150 ms.
     */
    public long lastTextEventTime;

    /**
     * Lazily created on the first recordBlock call.
     */
    public final Lazy blockCounter;

    public final Handler mainHandler;

    /**
     * Not final because the watchdog swaps in a new executor; captureFrame reads the field on each
     * call, so new work goes to the replacement.
     */
    public ExecutorService analysisExecutor;

    /**
     * Holds TrackedNode entries read by updateUnsafeState; poll clears it whenever it takes a
     * trusted or whole-frame path.
     */
    public final ArrayList pendingRects;

    /**
     * Runs detection logging; onDestroy calls shutdown rather than shutdownNow, so queued log
     * tasks can still finish.
     */
    public final ExecutorService ioExecutor;

    /**
     * Runs the per-package node scan queued by poll.
     */
    public final ExecutorService urlExecutor;

    public final ExecutorService serviceExecutor;

    /**
     * Started in the constructor so gestureHandler has a looper right away; onDestroy quits it
     * safely.
     */
    public final HandlerThread gestureThread;

    public final Handler gestureHandler;

    /**
     * Starts true; the watchdog sets it false, which sends poll to whole-frame covering for every
     * non-trusted package.
     */
    public boolean analysisHealthy;

    // Set by InitRunnable once connected, and by every region result; RectTrackingTask waits for it.
    public boolean detectionActive;

    public int reelsStrikeCount;

    public long lastReelsActionTime;

    public long lastProfileActionTime;

    public boolean phraseCheckPending;

    public boolean blurVisible;

    public int blurFrames;

    // Whether a frame can be captured at all (API 30 screenshots, or the legacy capture service).
    public boolean captureAllowed;

    // Whether the last media scan found media on screen.
    public volatile boolean hasVisibleMedia;

    // Whole-frame verdicts: any verdict seen, consecutive flagged ones, and the cover they set.
    public boolean hasVerdict;

    public int flaggedStreak;

    /**
     * Read by updateOverlay to switch the full cover on or off.
     */
    public boolean flagged;

    /**
     * True when the rect is not wholly inside the screen rectangle; a rect equal to the screen
     * counts as fully visible.
     */
    public final boolean isPartiallyVisible(Rect rect) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return !new Rect(0, 0, metrics.widthPixels, metrics.heightPixels).contains(rect);
    }

    static {
        // The static block fills the package tables; urlBarIds keeps insertion order and gives
        // each browser exactly one id.
        Set set = Collections.singleton("com.snapchat.android");
        screenCapturePackages = set;
        Pair[] pairs = new Pair[10];
        List list = CollectionsKt.listOf("org.mozilla.firefox:id/mozac_browser_toolbar_url_view");
        pairs[0] = new Pair("org.mozilla.firefox", list);
        List list1 = CollectionsKt.listOf("org.mozilla.firefox_beta:id/mozac_browser_toolbar_url_view");
        pairs[1] = new Pair("org.mozilla.firefox_beta", list1);
        List list2 = CollectionsKt.listOf("org.mozilla.focus:id/mozac_browser_toolbar_url_view");
        pairs[2] = new Pair("org.mozilla.focus", list2);
        List list3 = CollectionsKt.listOf("com.sec.android.app.sbrowser:id/location_bar_edit_text");
        pairs[3] = new Pair("com.sec.android.app.sbrowser", list3);
        List list4 = CollectionsKt.listOf("com.opera.browser:id/url_field");
        pairs[4] = new Pair("com.opera.browser", list4);
        List list5 = CollectionsKt.listOf("com.opera.mini.native:id/url_field");
        pairs[5] = new Pair("com.opera.mini.native", list5);
        List list6 = CollectionsKt.listOf("com.duckduckgo.mobile.android:id/omnibarTextInput");
        pairs[6] = new Pair("com.duckduckgo.mobile.android", list6);
        List list7 = CollectionsKt.listOf("com.android.browser:id/url");
        pairs[7] = new Pair("com.android.browser", list7);
        List list8 = CollectionsKt.listOf("com.mi.globalbrowser:id/url");
        pairs[8] = new Pair("com.mi.globalbrowser", list8);
        List list9 = CollectionsKt.listOf("com.miui.browser:id/url");
        pairs[9] = new Pair("com.miui.browser", list9);
        // mapCapacity(10) sizes the map so that the ten entries fit without a rehash.
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(10));
        for (int index = 0; index < 10; index++) {
            Pair pair = pairs[index];
            map.put(pair.getFirst(), pair.getSecond());
        }
        urlBarIds = map;
        browserPackages = SetsKt.setOf(new String[]{"com.android.chrome", "com.chrome.beta", "com.chrome.dev",
                "com.chrome.canary", "org.mozilla.firefox", "org.mozilla.firefox_beta", "org.mozilla.focus",
                "com.sec.android.app.sbrowser", "com.microsoft.emmx", "com.opera.browser", "com.opera.mini.native",
                "com.brave.browser", "com.duckduckgo.mobile.android", "com.UCMobile.intl", "com.android.browser",
                "com.miui.browser", "com.vivo.browser", "com.mi.globalbrowser"});
    }

    /**
     * Executors, handlers and the gesture thread are built here, before connection; the overlay,
     * panel and model are not, and wait for onServiceConnected.
     */
    public StrongerAccessibilityService() {
        LazyServiceProvider provider = new LazyServiceProvider(this, 0);
        blockCounter = LazyKt.lazy(provider);
        mainHandler = new Handler(Looper.getMainLooper());
        analysisExecutor = Executors.newSingleThreadExecutor();
        pendingRects = new ArrayList<>();
        ioExecutor = Executors.newSingleThreadExecutor();
        urlExecutor = Executors.newSingleThreadExecutor();
        serviceExecutor = Executors.newSingleThreadExecutor();
        HandlerThread thread = new HandlerThread("StrongerGestures");
        thread.start();
        gestureThread = thread;
        gestureHandler = new Handler(gestureThread.getLooper());
        analysisHealthy = true;
    }

    // Clamps the rect to the given bounds; returns null when nothing is left.
    public static final Rect clipRect(StrongerAccessibilityService service, Rect r, int maxW, int maxH) {
        Rect rect = r;
        int i = maxW;
        int imax = maxH;

        // Left and top are clamped to [0, max-1], right and bottom to [1, max]; for example,
        // (-10,50,1200,60) on 1080x1920 becomes (0,50,1080,60), while an inverted rect such as
        // (500,0,400,100) keeps width -100 and yields null.
        Rect c = new Rect(
                RangesKt.coerceIn(rect.left, 0, i - 1),
                RangesKt.coerceIn(rect.top, 0, imax - 1),
                RangesKt.coerceIn(rect.right, 1, i),
                RangesKt.coerceIn(rect.bottom, 1, imax)
        );

        return (c.width() <= 0 || c.height() <= 0) ? null : c;
    }

    // Samples a 12x12 grid and reports whether at least 35% of the points are close to #1A2A4A.
    public static final boolean isDarkBackground(StrongerAccessibilityService service, Bitmap bitmap, Rect rect) {
        Rect tmpRect = rect;
        // The step is a twelfth of each side, at least 1, and sampling starts half a step in; a
        // 240x120 rect gives steps of 20 and 10 and 12x12 = 144 samples, so at least 51 dark
        // points are needed.
        int i = Math.max(1, tmpRect.width() / 12);
        int bitmapHeight = Math.max(1, tmpRect.height() / 12);
        int top = tmpRect.top + (bitmapHeight / 2);

        int total = 0;
        int darks = 0;

        while (top < tmpRect.bottom) {
            int x = tmpRect.left + (i / 2);

            while (x < tmpRect.right) {
                // getPixel throws if the rect reaches outside the bitmap, so callers must pass a
                // rect inside its bounds.
                int pixel = bitmap.getPixel(x, top);
                int red = (pixel >> 16) & 0xFF;
                int green = (pixel >> 8) & 0xFF;
                int blue = pixel & 0xFF;

                // Manhattan distance in RGB with alpha ignored; a sum under 0x18 (24) counts the
                // point as dark.
                int diff =
                        Math.abs(red - 0x1A) +
                                Math.abs(green - 0x2A) +
                                Math.abs(blue - 0x4A);

                if (diff < 0x18) {
                    darks++;
                }

                total++;
                x += i;
            }

            top += bitmapHeight;
        }

        // Integer division truncates: 50 of 144 gives 34 and fails, while 51 gives 35 and passes.
        return total > 0 && ((darks * 100) / total) >= 35;
    }

    public static boolean isBrowser(String packageName) {
        return packageName != null && browserPackages.contains(packageName);
    }

    // Repeatedly unions rects whose overlap covers at least 30% of the smaller one.
    public static ArrayList mergeRects(ArrayList arrayList) {
        // Works on copies, so the caller's rects are never enlarged by union.
        ArrayList copies = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        for (Rect rect : (ArrayList<Rect>) arrayList) {
            copies.add(new Rect(rect));
        }
        ArrayList merged = new ArrayList<>(copies);
        // After each merge the scan starts over from the first pair, because the grown rect may
        // now overlap rects already checked; the list shrinks with every merge, so the loop ends.
        restart: while (true) {
            int size = merged.size();
            int next;
            for (int first = 0; first < size; first = next) {
                next = first + 1;
                int currentSize = merged.size();
                for (int second = next; second < currentSize; second++) {
                    Rect rect = (Rect) merged.get(first);
                    Rect rect2 = (Rect) merged.get(second);
                    Rect overlap = new Rect();
                    // Long math avoids int overflow; two 100x100 squares offset 70 px overlap
                    // 3000, and 30000 >= 30000 merges them, while at 71 px 29000 falls short;
                    // touching edges do not intersect and never merge.
                    if (overlap.setIntersect(rect, rect2) && (long) overlap.width() * overlap.height() * 10
                            >= Math.min((long) rect.width() * rect.height(), (long) rect2.width() * rect2.height()) * 3L) {
                        // The rect inside merged is unioned in place, so the surviving entry
                        // grows.
                        rect.union(rect2);
                        merged.remove(second);
                        continue restart;
                    }
                }
            }
            return merged;
        }
    }

    public final void captureFrame(long delay, Function1 callback) {
        // On API 30 and later the platform screenshot is delivered on the analysis executor and
        // delay is not used; below that, the legacy capture service is used if it is running;
        // otherwise the callback receives null at once on the caller's thread.
        if (Build.VERSION.SDK_INT >= 30) {
            takeScreenshot(Display.DEFAULT_DISPLAY, analysisExecutor, new ScreenshotCallbackAdapter(callback));
        } else if (LegacyScreenCaptureService.instance != null) {
            long t = System.currentTimeMillis();
            analysisExecutor.execute(new CaptureFrameTask(delay, t, callback));
        } else {
            callback.invoke(null);
        }
    }

    public final void poll(long now) {
        // Watchdog: a classification that never finished blocks every later one.
        if (classifying) {
            // For example, classifyStartTime 1000 and now 16500 give 15500 ms, which is over the
            // limit.
            long stuckFor = now - classifyStartTime;
            if (stuckFor > 15000L) {
                Log.w("StrongerAccessibility",
                        "Perro guardi\u00e1n: 'classifying' llevaba trabado " + stuckFor
                        + "ms (l\u00edmite 15000ms) \u2014 se recrea el executor y se entra en modo protegido estable");
                // Clearing classifying lets scheduleClassify run again, and analysisHealthy false
                // moves poll onto the whole-frame path.
                classifying = false;
                analysisHealthy = false;
                executorRecreateCount++;
                // The field is swapped before shutdownNow, so later requests go to the fresh
                // executor while the stuck task is interrupted; callbacks already in flight still
                // carry the old generation.
                ExecutorService oldExecutor = this.analysisExecutor;
                this.analysisExecutor = Executors.newSingleThreadExecutor();
                try {
                    oldExecutor.shutdownNow();
                } catch (Exception e1) {
                    Log.w("StrongerAccessibility",
                            "recreateAnalysisExecutor: shutdownNow() del executor viejo fall\u00f3: " + e1.getMessage());
                }
            }
        }
        // Refreshes the foreground package from the active window at most once per second, and
        // only while it is unknown or trusted, so a value left on a launcher or the system UI can
        // be replaced; failures are ignored.
        if ((this.foregroundPackage == null || isTrustedPackage(this.foregroundPackage)) && now - lastPollTime > 1000L) {
            lastPollTime = now;
            try {
                AccessibilityNodeInfo rootInActiveWindow = getRootInActiveWindow();
                if (rootInActiveWindow != null) {
                    CharSequence packageName = rootInActiveWindow.getPackageName();
                    if (packageName != null) {
                        String pkg = packageName.toString();
                        if (!pkg.equals("com.melvonor.app")) {
                            this.foregroundPackage = pkg;
                        }
                    }
                }
            } catch (Exception e1) {}
        }
        // If it is still unknown, the active window's package is used for this pass only and is
        // not stored.
        String pkg = this.foregroundPackage;
        if (pkg == null) {
            try {
                AccessibilityNodeInfo rootInActiveWindow = getRootInActiveWindow();
                if (rootInActiveWindow != null) {
                    CharSequence packageName = rootInActiveWindow.getPackageName();
                    pkg = packageName != null ? packageName.toString() : null;
                } else {
                    pkg = null;
                }
            } catch (Exception e1) {
                pkg = null;
            }
        }
        // A change of package unlocks the overlay and resets the stable count; the first package
        // seen, with previous null, resets nothing.
        if (pkg != null) {
            String previous = this.lastPackage;
            if (previous != null && !pkg.equals(previous)) {
                overlayLocked = false;
                stableFrameCount = 0;
            }
        }
        if (pkg != null) {
            this.lastPackage = pkg;
        }
        // Any open shortcut panel window is removed on every poll.
        TierShortcutPanel controller = this.tapController;
        if (controller != null && controller.windowView != null) {
            controller.removeWindowView();
        }
        boolean trusted = isTrustedPackage(pkg);
        List empty = CollectionsKt.emptyList();
        // Trusted apps: every rect, the cover and any pending state are dropped, and no
        // classification is requested.
        if (trusted) {
            if (!pendingRects.isEmpty()) {
                pendingRects.clear();
            }
            overlay.setRects(empty);
            overlay.showState(false, null, true);
            overlay.setFullCover(false);
            unsafeState = false;
            pendingUnsafeState = null;
            return;
        }
        // Unhealthy analysis: no node scan, only whole-frame cover without controls plus a
        // throttled classification.
        if (!analysisHealthy) {
            if (!pendingRects.isEmpty()) {
                pendingRects.clear();
                overlay.clearRects();
            }
            updateOverlay(false);
            scheduleClassify(now);
            return;
        }
        if (isBrowser(pkg)) {
            if (!pendingRects.isEmpty()) {
                pendingRects.clear();
                overlay.clearRects();
            }
            if (pkg != null) {
                Iterable roots;
                try {
                    AccessibilityNodeInfo rootInActiveWindow = getRootInActiveWindow();
                    // The active root comes first, then every window root, so the active window
                    // wins when more than one matches the package.
                    List activeRoots = rootInActiveWindow != null ? CollectionsKt.listOf(rootInActiveWindow) : empty;
                    ArrayList windowRoots = new ArrayList<>();
                    for (AccessibilityWindowInfo window : getWindows()) {
                        AccessibilityNodeInfo root = window.getRoot();
                        if (root != null) {
                            windowRoots.add(root);
                        }
                    }
                    roots = CollectionsKt.plus((Collection) activeRoots, windowRoots);
                } catch (Exception e1) {
                    roots = empty;
                }
                AccessibilityNodeInfo browserRoot = null;
                for (Object candidate : roots) {
                    CharSequence packageName = ((AccessibilityNodeInfo) candidate).getPackageName();
                    if (Objects.equals(packageName != null ? packageName.toString() : null, pkg)) {
                        browserRoot = (AccessibilityNodeInfo) candidate;
                        break;
                    }
                }
                String url = null;
                if (browserRoot != null) {
                    List ids = (List) urlBarIds.get(pkg);
                    if (ids == null) {
                        ids = empty;
                    }
                    // Mapped ids are tried first and then the "<pkg>:id/url_bar" fallback; a
                    // browser with no entry tries only the fallback.
                    String defaultId = pkg.concat(":id/url_bar");
                    ArrayList candidateIds = new ArrayList<>(ids.size() + 1);
                    candidateIds.addAll(ids);
                    candidateIds.add(defaultId);
                    for (String viewId : (ArrayList<String>) candidateIds) {
                        List found = null;
                        try {
                            found = browserRoot.findAccessibilityNodeInfosByViewId(viewId);
                        } catch (Exception e1) {}
                        if (found == null) {
                            continue;
                        }
                        // Only the first node for an id counts; a node with null text yields "",
                        // which is then treated as a start page.
                        AccessibilityNodeInfo urlNode = (AccessibilityNodeInfo) (found.isEmpty() ? null : found.get(0));
                        if (urlNode == null) {
                            continue;
                        }
                        CharSequence text = urlNode.getText();
                        url = text != null ? StringsKt.trim((CharSequence) text.toString()).toString() : "";
                        break;
                    }
                }
                // Blank pages, new tabs and the Google start page are left uncovered.
                boolean isStartPage;
                if (url != null) {
                    if (url.length() != 0 && !url.equals("about:blank") && !url.startsWith("chrome://newtab")
                            && !url.startsWith("chrome-native://newtab") && !StringsKt.contains(url, ' ', false)) {
                        String afterScheme = StringsKt.substringAfter(url, "://", url);
                        int end = afterScheme.length();
                        while (end > 0 && afterScheme.charAt(end - 1) == '/') {
                            end--;
                        }
                        String host = afterScheme.substring(0, end);
                        isStartPage = host.equals("www.google.com") || host.equals("google.com");
                    } else {
                        isStartPage = true;
                    }
                } else {
                    isStartPage = false;
                }
                if (isStartPage) {
                    overlay.showState(false, null, true);
                    return;
                }
            }
            // Any other browser page gets the whole-frame cover with controls and a classification
            // request.
            updateOverlay(true);
            scheduleClassify(now);
            return;
        }
        // Capture-only apps take the same path as unhealthy analysis, but only when analysis is
        // healthy and the app is not a browser.
        if (pkg != null && screenCapturePackages.contains(pkg)) {
            if (!pendingRects.isEmpty()) {
                pendingRects.clear();
                overlay.clearRects();
            }
            updateOverlay(false);
            scheduleClassify(now);
            return;
        }
        // Ordinary apps are handed to a background node scan; scanPending stops a second scan from
        // queueing while one is outstanding.
        if (this.scanPending) {
            return;
        }
        this.scanPending = true;
        urlExecutor.execute(new PackageNameTask(this, pkg, 0));
    }

    // Collects bounds of large visible nodes that look like media or are childless and textless.
    public final List findMediaRects() {
        AccessibilityNodeInfo root = null;
        try {
            root = getRootInActiveWindow();
        } catch (Exception e1) {}
        if (root == null) {
            return CollectionsKt.emptyList();
        }
        ArrayList rects = new ArrayList<>();
        // Unit 1 is dip, so the minimum side is 48 dp in pixels, e.g. 132 px at density 2.75.
        int minSize = (int) TypedValue.applyDimension(1, 48, getResources().getDisplayMetrics());
        ArrayDeque stack = new ArrayDeque();
        stack.push(root);
        int visited = 0;
        // Depth-first on a stack with caps of 600 visited nodes and 25 rects, which bounds work on
        // deep or large trees.
        while (!stack.isEmpty() && visited < 600 && rects.size() < 25) {
            AccessibilityNodeInfo node = (AccessibilityNodeInfo) stack.pop();
            visited++;
            try {
                // An invisible node is skipped together with its whole subtree.
                if (node.isVisibleToUser()) {
                    Rect rect = new Rect();
                    node.getBoundsInScreen(rect);
                    if (rect.width() >= minSize && rect.height() >= minSize) {
                        CharSequence className = node.getClassName();
                        String lowerName = className != null ? className.toString().toLowerCase(Locale.ROOT) : null;
                        if (lowerName == null) {
                            lowerName = "";
                        }
                        boolean isMediaClass = false;
                        for (Object keyword : mediaClassNames) {
                            if (StringsKt.contains(lowerName, (String) keyword, false)) {
                                isMediaClass = true;
                                break;
                            }
                        }
                        boolean isLeaf = node.getChildCount() == 0;
                        CharSequence text = node.getText();
                        boolean hasText = text != null && text.length() != 0;
                        // Large nodes with children are kept only when their class name matches a
                        // media keyword.
                        if (isMediaClass || isLeaf && !hasText) {
                            rects.add(new Rect(rect));
                        }
                    }
                    int childCount = node.getChildCount();
                    for (int index = 0; index < childCount; index++) {
                        AccessibilityNodeInfo child = node.getChild(index);
                        if (child != null) {
                            stack.push(child);
                        }
                    }
                }
            } catch (Exception e1) {}
        }
        // Updated only when a root was found; the early empty return leaves the previous value.
        hasVisibleMedia = !rects.isEmpty();
        return rects;
    }

    public final boolean isTrustedPackage(String pkg) {
        // Null is not trusted, so an unknown package goes through the untrusted paths; a null
        // launcherPackage matches nothing.
        if (pkg == null) {
            return false;
        }
        if (pkg.equals("com.melvonor.app")) {
            return true;
        }
        if (pkg.equals("com.android.systemui")) {
            return true;
        }
        if (pkg.equals(launcherPackage)) {
            return true;
        }
        return launcherPackages.contains(pkg);
    }

    public final boolean isFullScreen(Rect rect) {
        DisplayMetrics metricsO = getResources().getDisplayMetrics();
        // For example, on 1080x2400 a rect needs a width of at least 864 and a height of at least
        // 1320.
        return rect.width() >= metricsO.widthPixels * 0.8 && rect.height() >= metricsO.heightPixels * 0.55;
    }

    public final void scheduleClassify(long now) {
        if (classifying) {
            return;
        }
        // For example, with the last request at 1000 and now at 1800, 800 ms is under 900 and
        // nothing is requested.
        if (now - this.lastScheduleTime < 900L) {
            return;
        }
        this.lastScheduleTime = now;
        classifying = true;
        classifyStartTime = now;
        // The generation is read before capture starts, so the callback carries the executor
        // generation in force at request time.
        int generation = executorRecreateCount;
        captureFrame(0L, new MosaicFallbackTask(this, generation));
    }

    // Returns the lower-case host shown in the browser's address bar, or null.
    public final String readUrl(String pkg) {
        // Gathers roots and picks the browser root in the same way as poll.
        List empty = CollectionsKt.emptyList();
        Iterable roots;
        try {
            AccessibilityNodeInfo rootInActiveWindow = getRootInActiveWindow();
            List activeRoots = rootInActiveWindow != null ? CollectionsKt.listOf(rootInActiveWindow) : empty;
            ArrayList windowRoots = new ArrayList<>();
            for (AccessibilityWindowInfo window : getWindows()) {
                AccessibilityNodeInfo root = window.getRoot();
                if (root != null) {
                    windowRoots.add(root);
                }
            }
            roots = CollectionsKt.plus((Collection) activeRoots, windowRoots);
        } catch (Exception e1) {
            roots = empty;
        }
        String host = null;
        AccessibilityNodeInfo browserRoot = null;
        for (Object candidate : roots) {
            CharSequence packageName = ((AccessibilityNodeInfo) candidate).getPackageName();
            if (Objects.equals(packageName != null ? packageName.toString() : null, pkg)) {
                browserRoot = (AccessibilityNodeInfo) candidate;
                break;
            }
        }
        if (browserRoot == null) {
            return null;
        }
        List ids = (List) urlBarIds.get(pkg);
        if (ids == null) {
            ids = empty;
        }
        String defaultId = pkg.concat(":id/url_bar");
        ArrayList candidateIds = new ArrayList<>(ids.size() + 1);
        candidateIds.addAll(ids);
        candidateIds.add(defaultId);
        for (String viewId : (ArrayList<String>) candidateIds) {
            List found = null;
            try {
                found = browserRoot.findAccessibilityNodeInfosByViewId(viewId);
            } catch (Exception e1) {}
            if (found == null) {
                continue;
            }
            AccessibilityNodeInfo urlNode = (AccessibilityNodeInfo) (found.isEmpty() ? null : found.get(0));
            if (urlNode == null) {
                continue;
            }
            CharSequence text = urlNode.getText();
            // Unlike poll, an id whose node has null text is skipped and the next id is tried.
            if (text == null) {
                continue;
            }
            String url = StringsKt.trim((CharSequence) text.toString()).toString();
            if (url.length() != 0 && !StringsKt.contains(url, ' ', false)) {
                String candidate = StringsKt.substringAfter(url, "://", url);
                candidate = StringsKt.substringBefore(candidate, '/', candidate);
                candidate = StringsKt.substringBefore(candidate, '?', candidate);
                candidate = StringsKt.substringBefore(candidate, ':', candidate).toLowerCase(Locale.ROOT);
                if (StringsKt.contains(candidate, '.', false)) {
                    host = candidate;
                }
            }
            // The first id whose node has text decides the result, even when it yields no host.
            break;
        }
        return host;
    }

    public final void updateOverlay(boolean controls) {
        // A locked overlay passes false; the full cover follows the whole-frame verdict in
        // flagged.
        overlay.showState(!overlayLocked, lastPackage, controls);
        overlay.setFullCover(flagged);
    }

    public final void updateUnsafeState(long now) {
        // Only entries whose state is UNSAFE count toward coverage and the drawn rects.
        ArrayList regions = pendingRects;
        ArrayList unsafe = new ArrayList<>();
        for (Object region : regions) {
            if (((TrackedNode) region).state == TrackState.UNSAFE) {
                unsafe.add(region);
            }
        }
        ArrayList unsafeRects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(unsafe, 10));
        for (TrackedNode region : (ArrayList<TrackedNode>) unsafe) {
            unsafeRects.add(region.bounds);
        }
        // Share of the screen covered by the union of unsafe rects, measured on the grid of their edges.
        double coverage;
        if (!unsafeRects.isEmpty()) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            long screenArea = (long) displayMetrics.widthPixels * displayMetrics.heightPixels;
            if (screenArea > 0L) {
                Rect screen = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
                ArrayList clipped = new ArrayList<>();
                for (Rect rect : (ArrayList<Rect>) unsafeRects) {
                    Rect copy = new Rect(rect);
                    // Rects are clipped to the screen, and those wholly off-screen are dropped.
                    if (!copy.intersect(screen)) {
                        copy = null;
                    }
                    if (copy != null) {
                        clipped.add(copy);
                    }
                }
                if (!clipped.isEmpty()) {
                    ArrayList xs = new ArrayList<>();
                    Iterator iterator = clipped.iterator();
                    while (iterator.hasNext()) {
                        Integer[] edges = new Integer[2];
                        Rect rect = (Rect) iterator.next();
                        edges[0] = rect.left;
                        edges[1] = rect.right;
                        xs.addAll(ArraysKt.asList(edges));
                    }
                    List sortedXs = CollectionsKt.sorted(CollectionsKt.distinct(xs));
                    ArrayList ys = new ArrayList<>();
                    Iterator iterator1 = clipped.iterator();
                    while (iterator1.hasNext()) {
                        Integer[] edges = new Integer[2];
                        Rect rect = (Rect) iterator1.next();
                        edges[0] = rect.top;
                        edges[1] = rect.bottom;
                        ys.addAll(ArraysKt.asList(edges));
                    }
                    List sortedYs = CollectionsKt.sorted(CollectionsKt.distinct(ys));
                    int xCount = sortedXs.size() - 1;
                    int xi = 0;
                    long covered = 0L;
                    while (xi < xCount) {
                        int left = ((Number) sortedXs.get(xi)).intValue();
                        xi++;
                        int right = ((Number) sortedXs.get(xi)).intValue();
                        if (right > left) {
                            int yCount = sortedYs.size() - 1;
                            int yi = 0;
                            while (yi < yCount) {
                                int top = ((Number) sortedYs.get(yi)).intValue();
                                yi++;
                                int bottom = ((Number) sortedYs.get(yi)).intValue();
                                if (bottom > top && !clipped.isEmpty()) {
                                    for (Object o : clipped) {
                                        Rect rect = (Rect) o;
                                        if (rect.left <= left && rect.right >= right && rect.top <= top
                                                && rect.bottom >= bottom) {
                                            // Each grid cell is added at most once, so overlaps
                                            // are not counted twice: on a 1000x2000 screen,
                                            // (0,0,1000,1000) and (0,500,1000,1800) give cells of
                                            // 500k, 500k and 800k, so the coverage is 0.9.
                                            covered = (long) (right - left) * (bottom - top) + covered;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    coverage = (double) covered / screenArea;
                } else {
                    coverage = 0.0;
                }
            } else {
                coverage = 0.0;
            }
        } else {
            coverage = 0.0;
        }
        // Hysteresis: switch on at 80% after 1.5s, off at 65% after 0.6s.
        boolean current = unsafeState;
        Boolean target;
        // Between 0.65 and 0.8 the target is null, which cancels any pending change.
        if (!current && coverage >= 0.8) {
            target = Boolean.TRUE;
        } else if (current && coverage <= 0.65) {
            target = Boolean.FALSE;
        } else {
            target = null;
        }
        if (target == null) {
            pendingUnsafeState = null;
        } else {
            // The timer restarts only when the target changes; for example, coverage 0.9 from t=0
            // turns the state on at t=1500, but one poll in the middle band resets the countdown.
            if (!Objects.equals(pendingUnsafeState, target)) {
                pendingUnsafeState = target;
                pendingStateSince = now;
            }
            long delay = target.booleanValue() ? 1500L : 600L;
            if (now - pendingStateSince >= delay) {
                unsafeState = target;
            }
        }
        if (unsafeState != reportedUnsafeState) {
            reportedUnsafeState = unsafeState;
        }
        // Merged unsafe rects are drawn, and the full cover follows the committed state rather
        // than the raw coverage.
        overlay.showState(false, null, true);
        overlay.setRects(mergeRects(unsafeRects));
        overlay.setFullCover(unsafeState);
    }

    public final void logDetection(String tier, int level, String packageName, float[] scores, Rect rect, boolean covered, long startedAt) {
        try {
            boolean fullScreen = rect != null && isFullScreen(rect);
            // Builds a JSON record of the scores and verdict, then hands it, with localized tier
            // and level names, to a JsonLengthTask on the I/O executor.
            JSONObject jsonObject = new JSONObject().put("model", "nsfwjs5");
            JSONArray scoreList = new JSONArray();
            for (float score : scores) {
                scoreList.put(score);
            }
            // scores must hold at least five values; "explicit" is the sum of indexes 1, 3 and 4.
            // Tier "never" is logged as "show", every other tier as "cover".
            JSONObject payload = jsonObject.put("e", scoreList).put("y", Objects.equals(tier, "never") ? "show" : "cover")
                    .put("tier", tier).put("level", level).put("t", startedAt).put("kind", fullScreen ? "video" : "image")
                    .put("site", packageName == null ? "android" : packageName).put("covered", covered)
                    .put("s", new JSONObject().put("explicit", scores[1] + scores[3] + scores[4]))
                    .put("page", new JSONObject().put("type", rect == null ? "screen" : fullScreen ? "item" : "feed"));
            int tierLabel;
            // A null tier makes this switch throw, and the catch rethrows it.
            switch (tier) {
                case "ultra":
                    tierLabel = R.string.tier_ultra;
                    break;
                case "min":
                    tierLabel = R.string.tier_min;
                    break;
                case "strict":
                    tierLabel = R.string.tier_strict;
                    break;
                default:
                    tierLabel = R.string.tier_never;
                    break;
            }
            String tierName = getString(tierLabel);
            // Level 0 maps to low, 1 to medium, and any other value to high.
            String levelName = getString(level != 0 ? level != 1 ? R.string.level_high : R.string.level_medium : R.string.level_low);
            JsonLengthTask task = new JsonLengthTask(this, payload, tierName, levelName);
            ioExecutor.execute(task);
        } catch (Throwable th) {
            // Checked JSON exceptions are rethrown unchanged through sneakyThrow rather than
            // wrapped.
            throw sneakyThrow(th);
        }
    }

    public final void swipeUp() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float centerX = displayMetrics.widthPixels / 2.0F;
        Path path = new Path();
        // A straight centred stroke from 62% to 18% of the height over 220 ms, e.g. from 1488 to
        // 432 px on a 2400 px screen, sent with no result callback.
        path.moveTo(centerX, displayMetrics.heightPixels * 0.62F);
        path.lineTo(centerX, displayMetrics.heightPixels * 0.18F);
        dispatchGesture(new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0L, 220L)).build(), null, null);
        lastGestureTime = System.currentTimeMillis();
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            if (event == null) {
                return;
            }
            long now = System.currentTimeMillis();
            int eventType = event.getEventType();
            // Type 32 is TYPE_WINDOW_STATE_CHANGED; this app's own windows never replace the
            // foreground package.
            if (eventType == 32) {
                CharSequence charSequence = event.getPackageName();
                String p = charSequence != null ? charSequence.toString() : null;
                if (p != null && !p.equals("com.melvonor.app")) {
                    foregroundPackage = p;
                }
            }
            // Type 4096 is TYPE_VIEW_SCROLLED; a scroll in another app also updates the foreground
            // package and counts as a gesture.
            if (event.getEventType() == 4096) {
                CharSequence charSequence = event.getPackageName();
                if (!Objects.equals(charSequence != null ? charSequence.toString() : null, "com.melvonor.app")) {
                    CharSequence scrolledPackage = event.getPackageName();
                    if (scrolledPackage != null) {
                        foregroundPackage = scrolledPackage.toString();
                    }
                    if (now - lastGestureTime > 500L) {
                        Objects.toString(event.getPackageName());
                    }
                    lastGestureTime = now;
                }
            }
            // Every 150 ms the event texts and the content description are joined with spaces and
            // matched against adult keywords; a match is counted with the prefix "frase:".
            if (now - lastTextEventTime >= 150L) {
                lastTextEventTime = now;
                ArrayList labels = new ArrayList<>();
                labels.addAll(event.getText());
                CharSequence cs = event.getContentDescription();
                if (cs != null) {
                    labels.add(cs);
                }
                if (!captureStarted) {
                    captureStarted = true;
                    serviceExecutor.execute(new ServiceActionTask(this, 1));
                }
                if (!labels.isEmpty()) {
                    Function1 descriptions = CharSequenceToStringLambda.INSTANCE;
                    StringBuilder text = new StringBuilder();
                    int count = 0;
                    for (Object element : labels) {
                        if (++count > 1) {
                            text.append(" ");
                        }
                        text.append((CharSequence) descriptions.invoke(element));
                    }
                    String fullText = text.toString();
                    String blocked = AdultKeywordMatcher.findMatchingKeyword(fullText);
                    if (blocked != null) {
                        ((BlockCounterOverlay) blockCounter.getValue()).recordBlock("frase:".concat(blocked));
                    }
                }
            }
            CharSequence packageName = event.getPackageName();
            if (packageName != null) {
                String pkg = packageName.toString();
                // A blocked host is counted, the back action is sent once, and an
                // AccessibilityTask runs 700 ms later on the main thread.
                if (isBrowser(pkg) && now - lastUrlCheckTime >= 300L) {
                    lastUrlCheckTime = now;
                    String host = readUrl(pkg);
                    if (host != null) {
                        SafeSearchCheck result = BlocklistChecker.check(host);
                        if (result.blocked) {
                            Objects.toString(result.reason);
                            ((BlockCounterOverlay) blockCounter.getValue()).recordBlock(host);
                            if (!backPressed) {
                                backPressed = true;
                                performGlobalAction(1);
                                mainHandler.postDelayed(new AccessibilityTask(this, pkg, 1, 0), 700L);
                            }
                        }
                    }
                }
            }
            // Events arriving within 80 ms of the last poll do only the checks above.
            if (now - lastDetectTime < 80L) {
                return;
            }
            lastDetectTime = now;
            poll(now);
        } catch (Throwable th) {
            // Any throwable, checked ones included, propagates as is.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final void onDestroy() {
        // Cleared first so other threads stop treating the service as active during teardown.
        isRunning = false;

        TierShortcutPanel e = tapController;
        if (e != null) {
            e.removeWindowView();
        }

        ioExecutor.shutdown();

        overlay.removeAllViews();

        pendingRects.clear();
        // Removes delayed main-thread work, such as the start-up InitRunnable and the post-back
        // task, so none runs after destroy.
        mainHandler.removeCallbacksAndMessages(null);

        // Analysis, URL and service work is interrupted, unlike the I/O executor, which is allowed
        // to drain.
        analysisExecutor.shutdownNow();
        urlExecutor.shutdownNow();
        serviceExecutor.shutdownNow();

        gestureThread.quitSafely();

        super.onDestroy();
    }

    @Override
    public final void onInterrupt() {
        // Only the overlay views are removed; state, executors and threads stay as they are.
        overlay.removeAllViews();
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();

        isRunning = true;

        overlay = new BlurOverlayManager(this);
        overlay.listener = new LazyServiceProvider(this, 1);
        tapController = new TierShortcutPanel(this, new AnalyzeScreenLambda(this));

        // The sensitivity preference defaults to 45 and is clamped to 10..90 before being turned
        // into the classifier threshold.
        ContentClassifier.threshold = ContentClassifier.computeThreshold(
                RangesKt.coerceIn(
                        getSharedPreferences("stronger_settings", 0).getInt("sensitivity", 45),
                        10,
                        90
                )
        );

        String launcher = null;
        loadModel: {
            // The interpreter is static, so the model loads once per process; a load failure logs
            // and leaves it null.
            if (ContentClassifier.interpreter == null) {
                MappedByteBuffer model;
                try {
                    model = ContentClassifier.loadModelBuffer(this);
                } catch (Exception e) {
                    Log.e("NsfwClassifier", "No se pudo cargar el modelo NSFW: " + e.getMessage());
                    break loadModel;
                }
                // Thread count is clamped to 2..4: eight cores give 4 and one core gives 2.
                int threads = RangesKt.coerceIn(Runtime.getRuntime().availableProcessors(), 2, 4);
                try {
                    InterpreterOptions options = new InterpreterOptions();
                    options.numThreads = threads;
                    ContentClassifier.interpreter = new org.tensorflow.lite.Interpreter(model, options);
                } catch (Exception e) {
                    Log.e("NsfwClassifier", "No se pudo cargar el modelo NSFW: " + e.getMessage());
                    ContentClassifier.interpreter = null;
                }
            }
        }

        try {
            // Resolves the default home activity's package for isTrustedPackage; any failure
            // leaves it null.
            Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
            ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo != null) {
                    launcher = activityInfo.packageName;
                }
            }
        } catch (Exception e) {}
        launcherPackage = launcher;

        // Further start-up work is deferred 250 ms to the main thread.
        mainHandler.postDelayed(new InitRunnable(1, this), 250L);
    }

    /**
     * Declared to return RuntimeException so callers can write "throw sneakyThrow(th)"; the cast
     * is erased, so a checked throwable passes through unwrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
