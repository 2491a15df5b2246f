/*
 * Drives StrongerAccessibilityService under Robolectric by feeding it accessibility events, node
 * trees and screen bitmaps through the ScreenHost shadow, then checks what it records, covers,
 * presses and swipes. Each test builds a 320x470 root of media nodes and a matching frame whose
 * SKIN rectangles mark what should score unsafe. It then delivers an event and calls settle(), so
 * work that passes between the service's executors, the main looper and the gesture thread is done
 * before asserting. The service times itself by the wall clock, so tests rewind its timestamp
 * fields, pass explicit times, or sleep, while delayed callbacks such as back presses run when the
 * main looper's clock is advanced.
 */
package com.melvonor.app.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import app.accessibility.task.TrackState;
import app.accessibility.task.TrackedNode;
import app.code.TrainerQueue;
import app.ml.ContentClassifier;
import app.overlay.BlockCounterOverlay;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixel values, so bitmaps painted by
 * frame() hold the colours the service reads; both shadow classes are installed for every test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ScreenHost.class, ScreenHost.NodeHost.class})
public class StrongerAccessibilityServiceTest {
    // SKIN fills the rectangles the tests expect to be judged unsafe, and BLUE fills the
    // background around them.
    private static final int SKIN = Color.rgb(220, 170, 140);
    private static final int BLUE = Color.rgb(30, 60, 200);
    // FEED windows carry media nodes to track; CHROME windows carry the url bar from which the
    // service reads sites.
    private static final String FEED = "com.instagram.android";
    private static final String CHROME = "com.android.chrome";

    private final Context context = RuntimeEnvironment.getApplication();
    private StrongerAccessibilityService service;
    // ScreenHost is the shadow of the service itself: it takes the active-window root and records
    // the global actions and gestures the service performs.
    private ScreenHost host;

    @Before
    public void setUp() {
        // Registers a home-screen activity for com.example.home so the service finds it on connect
        // and treats it as trusted, as the connect test checks.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.home";
        info.activityInfo.name = "Home";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(home, info);
        // Sensitivity 75 is read on connect, so the connect test expects the threshold
        // computeThreshold(75).
        context.getSharedPreferences("stronger_settings", 0).edit().putInt("sensitivity", 75).commit();
        // ScreenHost.screen is static and outlives a test, so the previous test's frame is
        // cleared.
        ScreenHost.screen = null;
        // service is still null here, so this only runs the main looper 5 s ahead without
        // settling.
        advance(5000);
        // setupService only creates the service; an accessibility service also needs
        // onServiceConnected, which is called by hand next.
        service = Robolectric.setupService(StrongerAccessibilityService.class);
        host = Shadow.extract(service);
        service.onServiceConnected();
        // Lets the work that connect posted or queued run before the test body starts.
        advance(300);
    }

    @After
    public void tearDown() {
        service.onDestroy();
        // The classifier's interpreter and threshold are static, so they are reset here rather
        // than carried into the next test.
        ContentClassifier.interpreter = null;
        ContentClassifier.threshold = ContentClassifier.computeThreshold(45);
    }

    // ---- the host: time, threads, screen, windows ----

    private void advance(long ms) {
        // The main looper is paused; idleFor moves its clock forward and runs every callback that
        // comes due, such as delayed back presses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (service != null) {
            settle();
        }
    }

    private void settle() {
        // Several rounds let a chain of hand-offs finish, for example an executor result posted to
        // the main looper that queues more executor or gesture-thread work; a chain longer than
        // four rounds would still be pending.
        for (int round = 0; round < 4; round++) {
            // The array is rebuilt from the service's fields each round, so an executor the
            // watchdog has just replaced is drained as well.
            for (ExecutorService executor : new ExecutorService[]{service.analysisExecutor, service.urlExecutor, service.ioExecutor}) {
                try {
                    // Waiting on an empty task queued behind earlier work holds until that work is
                    // done, for at most 10 s; a shut-down executor rejects the task and ends in
                    // the catch.
                    executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
                } catch (Exception stopped) {
                    // A shut-down executor has nothing left to run.
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The gesture thread has its own looper, which can be idled only while the thread is
            // alive.
            if (service.gestureThread.isAlive()) {
                shadowOf(service.gestureThread.getLooper()).idle();
            }
        }
    }

    private static AccessibilityNodeInfo node(String pkg, String className, Rect bounds) {
        // Nodes are marked visible and given bounds in screen coordinates, the same 320x470 space
        // as frame().
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(pkg);
        node.setClassName(className);
        node.setBoundsInScreen(bounds);
        node.setVisibleToUser(true);
        return node;
    }

    // Children are attached through the shadow, because a node built by obtain() has no view
    // behind it to take addChild; the root spans the whole frame.
    private static AccessibilityNodeInfo screenOf(String pkg, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = node(pkg, "android.widget.FrameLayout", new Rect(0, 0, 320, 470));
        for (AccessibilityNodeInfo child : children) {
            ((ShadowAccessibilityNodeInfo) Shadow.extract(root)).addChild(child);
        }
        return root;
    }

    private static AccessibilityNodeInfo media(String pkg, Rect bounds) {
        // An ImageView node stands for a photo or video item, and feed tests place it over the
        // frame's matching rectangle.
        return node(pkg, "android.widget.ImageView", bounds);
    }

    // With no rects this gives an all-BLUE frame that nothing should flag.
    private static Bitmap frame(Rect... skin) {
        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(BLUE);
        Paint paint = new Paint();
        paint.setColor(SKIN);
        for (Rect rect : skin) {
            canvas.drawRect(rect, paint);
        }
        return frame;
    }

    private void event(int type, String pkg, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(pkg);
        if (text != null) {
            // The text goes into the event's text list, where the service looks for adult phrases.
            event.getText().add(text);
        }
        // settle() follows every event so that background work and posted results are done before
        // the test asserts.
        service.onAccessibilityEvent(event);
        settle();
    }

    private void show(String pkg, AccessibilityNodeInfo root) {
        // The root is set before the window-state event so the event finds the new tree.
        host.setRootInActiveWindow(root);
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, pkg, null);
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Every overlay the service shows goes through the window manager, so its shadow's view
        // list is the set of covers and panels on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private int blocks() {
        // The count is read fresh each time; tests compare with the count taken before the action
        // rather than assuming it starts at zero.
        return new BlockCounterOverlay(context).count();
    }

    private boolean logged(String text) {
        // Matches the end of the message, so checks such as "frase:porno" or "reels:" plus a
        // package find the entry whatever comes before it.
        return ShadowLog.getLogsForTag("StrongerBlocks").stream().anyMatch(item -> item.msg.endsWith(text));
    }

    private long backs() {
        // Only BACK actions are counted; HOME and other actions are left out.
        return host.getGlobalActionsPerformed().stream().filter(a -> a == AccessibilityService.GLOBAL_ACTION_BACK).count();
    }

    // ---- jobs ----

    @Test
    public void connectSetsThresholdLoadsModelTrustsHomeAndDestroyCleansUp() {
        // Sensitivity 75 from setUp has become the classifier threshold on connect; the 1e-6
        // tolerance allows for float rounding.
        assertEquals(ContentClassifier.computeThreshold(75), ContentClassifier.threshold, 1e-6f);
        assertNotNull(ContentClassifier.interpreter);
        assertTrue(service.isTrustedPackage("com.example.home"));
        assertTrue(StrongerAccessibilityService.isRunning);
        assertTrue(service.detectionActive);

        // A second connect keeps the same interpreter object instead of loading the model again.
        org.tensorflow.lite.Interpreter model = ContentClassifier.interpreter;
        service.onServiceConnected();
        assertSame(model, ContentClassifier.interpreter);

        // A full cover is added so onDestroy has a window to remove; afterwards none remain and
        // all three executors are shut down.
        service.overlay.setFullCover(true);
        service.onDestroy();
        assertFalse(StrongerAccessibilityService.isRunning);
        assertTrue(windows().isEmpty());
        assertTrue(service.analysisExecutor.isShutdown());
        assertTrue(service.urlExecutor.isShutdown());
        assertTrue(service.ioExecutor.isShutdown());
    }

    @Test
    public void blockedSiteIsRecordedAndBackIsPressedEvery700msAtMost10Times() {
        // The url bar is recognised by its view id under the browser package, and its text holds a
        // blocked site.
        AccessibilityNodeInfo bar = node(CHROME, "android.widget.EditText", new Rect(0, 0, 320, 40));
        bar.setViewIdResourceName(CHROME + ":id/url_bar");
        bar.setText("https://www.pornhub.com/view");
        host.setRootInActiveWindow(screenOf(CHROME, bar));
        int before = blocks();

        // A content change is enough for the url to be read: one block is counted and logged under
        // the host name.
        event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, CHROME, null);
        assertEquals(before + 1, blocks());
        assertTrue(logged("www.pornhub.com"));
        // The first BACK is pressed at once and the next after 700 ms; ten presses span 9 × 700 =
        // 6300 ms, so after 14 more seconds the count has stopped at 10 and backPressed is
        // cleared.
        assertEquals(1, backs());
        advance(700);
        assertEquals(2, backs());
        advance(700 * 20);
        assertEquals(10, backs());
        assertFalse(service.backPressed);
    }

    @Test
    public void adultPhraseInEventTextIsRecorded() {
        int before = blocks();
        // The phrase is in upper case inside a longer sentence and still matches; the log entry
        // ends in the lower-case phrase.
        event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, "com.whatsapp", "mira este video PORNO");
        assertEquals(before + 1, blocks());
        assertTrue(logged("frase:porno"));
    }

    @Test
    public void feedMediaIsTrackedClassifiedAndUnsafeRegionsCovered() {
        // Skin covers only the first item's area, so the item at top 10 should be UNSAFE and the
        // item at top 250, over blue, SAFE.
        ScreenHost.screen = frame(new Rect(10, 10, 210, 210));
        show(FEED, screenOf(FEED, media(FEED, new Rect(10, 10, 210, 210)), media(FEED, new Rect(10, 250, 210, 450))));

        // pendingRects holds one TrackedNode per media node.
        assertEquals(2, service.pendingRects.size());
        for (Object tracked : service.pendingRects) {
            TrackedNode node = (TrackedNode) tracked;
            assertEquals(node.bounds.top == 10 ? TrackState.UNSAFE : TrackState.SAFE, node.state);
        }
        // Only the unsafe item gets a cover window, and its layout params place it exactly over
        // the item: x 10, y 10, 200 by 200.
        assertEquals(1, service.overlay.rectViews.size());
        WindowManager.LayoutParams cover = (WindowManager.LayoutParams) service.overlay.rectViews.get(0).getLayoutParams();
        assertEquals(new Rect(10, 10, 210, 210), new Rect(cover.x, cover.y, cover.x + cover.width, cover.y + cover.height));
    }

    @Test
    public void highCoverageHeldCoversTheScreenAndLowCoverageLiftsIt() {
        // A 320x400 UNSAFE node fills 128000 of the 150400 pixels of a 320x470 screen, about 85%.
        TrackedNode node = new TrackedNode();
        node.bounds = new Rect(0, 0, 320, 400);
        node.state = TrackState.UNSAFE;
        service.pendingRects.add(node);
        long t = System.currentTimeMillis();
        // Times are passed in explicitly: high coverage first seen at t has not covered the screen
        // by t+1400 but has by t+1500, so it must be held for between 1.4 and 1.5 s.
        service.updateUnsafeState(t);
        service.updateUnsafeState(t + 1400);
        assertNull(service.overlay.fullCoverView);
        service.updateUnsafeState(t + 1500);
        assertNotNull(service.overlay.fullCoverView);

        // 320x300 is 96000 pixels, about 64%, which counts as low coverage.
        node.bounds = new Rect(0, 0, 320, 300);
        // Low coverage first seen at t+2000 still leaves the cover at t+2500 and lifts it by
        // t+2600, a hold of between 500 and 600 ms.
        service.updateUnsafeState(t + 2000);
        service.updateUnsafeState(t + 2500);
        assertNotNull(service.overlay.fullCoverView);
        service.updateUnsafeState(t + 2600);
        assertNull(service.overlay.fullCoverView);
    }

    @Test
    public void wholeFramesFourMosaicVerdictsCoverAndACleanOneLifts() {
        // A browser page whose url is not blocked and that has no media nodes, so the service
        // judges whole frames instead of items.
        AccessibilityNodeInfo bar = node(CHROME, "android.widget.EditText", new Rect(0, 0, 320, 40));
        bar.setViewIdResourceName(CHROME + ":id/url_bar");
        bar.setText("https://news.example.com/");
        host.setRootInActiveWindow(screenOf(CHROME, bar));
        // Each 16-pixel square gets its own colour from its block index: pixel 16 lies in block 1
        // and becomes rgb(37, 91, 53), while pixel 0 lies in block 0 and is black.
        int[] pixels = new int[320 * 470];
        for (int i = 0; i < pixels.length; i++) {
            int block = (i % 320) / 16 + ((i / 320) / 16) * 31;
            pixels[i] = Color.rgb(block * 37 & 255, block * 91 & 255, block * 53 & 255);
        }
        ScreenHost.screen = Bitmap.createBitmap(pixels, 320, 470, Bitmap.Config.ARGB_8888);
        // Each event brings one flagged verdict, so flaggedStreak counts from 1 to 4, and no full
        // cover exists before any of these four events.
        for (int verdict = 1; verdict <= 4; verdict++) {
            assertNull(service.overlay.fullCoverView);
            event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, CHROME, null);
            assertEquals(verdict, service.flaggedStreak);
            // The service's clock is the wall clock: polls are 80 ms apart, captures 900 ms.
            service.lastDetectTime -= 1000;
            service.lastScheduleTime -= 1000;
        }
        // The fifth flagged frame brings up the full cover.
        event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, CHROME, null);
        assertNotNull(service.overlay.fullCoverView);

        // A clean blue frame, after the same rewind, clears flagged and lifts the cover on its
        // first verdict.
        ScreenHost.screen = frame();
        service.lastDetectTime -= 1000;
        service.lastScheduleTime -= 1000;
        event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, CHROME, null);
        assertFalse(service.flagged);
        assertNull(service.overlay.fullCoverView);
    }

    @Test
    public void largeUnsafeReelIsSkippedAndMoreThanThreeStrikesGoHome() throws Exception {
        // A single 320x420 media item with skin everywhere beneath it makes a large unsafe reel.
        ScreenHost.screen = frame(new Rect(0, 0, 320, 420));
        AccessibilityNodeInfo root = screenOf(FEED, media(FEED, new Rect(0, 0, 320, 420)));
        show(FEED, root);
        // The strike is counted at once, but the swipe is dispatched later, within the next 400 ms
        // of looper time.
        assertEquals(1, service.reelsStrikeCount);
        assertTrue(host.getGesturesDispatched().isEmpty());
        advance(400);
        assertEquals(1, host.getGesturesDispatched().size());

        int before = blocks();
        // Each swipe shows the next reel in the same place: it is classified again. The service's
        // clock is the wall clock, and a new swipe waits 1200 ms after the last.
        for (int strike = 2; strike <= 4 && service.reelsStrikeCount != 0; strike++) {
            Thread.sleep(1250);
            event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, FEED, null);
            advance(400);
        }
        // After more than three strikes the service goes HOME and records one block, logged as
        // "reels:" plus the package.
        assertTrue(host.getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_HOME));
        assertEquals(before + 1, blocks());
        assertTrue(logged("reels:" + FEED));
    }

    @Test
    public void threeSmallUnsafeItemsPressBackAndRecordTheProfile() {
        // Three 80x80 items, each a small part of the screen, all drawn over skin.
        Rect a = new Rect(10, 10, 90, 90);
        Rect b = new Rect(120, 10, 200, 90);
        Rect c = new Rect(10, 120, 90, 200);
        ScreenHost.screen = frame(a, b, c);
        int before = blocks();
        show(FEED, screenOf(FEED, media(FEED, a), media(FEED, b), media(FEED, c)));
        // Three small unsafe items press BACK once and record one block, logged as "perfil:" plus
        // the package.
        assertEquals(1, backs());
        assertEquals(before + 1, blocks());
        assertTrue(logged("perfil:" + FEED));
    }

    @Test
    public void trustedPackagesUncoverEverything() {
        ScreenHost.screen = frame(new Rect(10, 10, 210, 210));
        // A covered feed item plus a forced full cover give the later trusted window something to
        // remove.
        show(FEED, screenOf(FEED, media(FEED, new Rect(10, 10, 210, 210))));
        service.overlay.setFullCover(true);
        assertFalse(windows().isEmpty());

        // A window change to a trusted package clears the item covers, the full cover and every
        // tracked item.
        show("com.android.systemui", screenOf("com.android.systemui"));
        assertTrue(service.overlay.rectViews.isEmpty());
        assertNull(service.overlay.fullCoverView);
        assertTrue(service.pendingRects.isEmpty());
    }

    @Test
    public void tierPanelShowsAfterADetectionAndATapStoresTheLabelledSample() throws Exception {
        ScreenHost.screen = frame(new Rect(10, 10, 210, 210));
        show(FEED, screenOf(FEED, media(FEED, new Rect(10, 10, 210, 210))));
        // A detection brings up the tier panel in its own window, with four children; the second
        // one is tapped below.
        LinearLayout panel = service.tapController.windowView;
        assertNotNull(panel);
        assertTrue(windows().contains(panel));
        assertEquals(4, panel.getChildCount());

        // Tapping child 1 stores one sample in the trainer queue with tier "strict" and page type
        // "feed"; the toast names the tier and the queue length.
        panel.getChildAt(1).performClick();
        settle();
        JSONArray queue = TrainerQueue.loadQueue(service);
        assertEquals(1, queue.length());
        assertEquals("strict", queue.getJSONObject(0).getString("tier"));
        assertEquals("feed", queue.getJSONObject(0).getJSONObject("page").getString("type"));
        assertEquals("Guardado como Estricto (Alta). En cola: 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tierTapWithoutScoredItemCapturesAFreshFrame() {
        // onTier is called directly with no item scored, so the sample comes from a new capture of
        // this all-skin frame; hasVisibleMedia and foregroundPackage are set as a feed with media
        // on screen would set them.
        ScreenHost.screen = frame(new Rect(0, 0, 320, 470));
        service.hasVisibleMedia = true;
        service.foregroundPackage = FEED;
        service.tapController.onTier.invoke("ultra");
        settle();
        assertEquals("Guardado como Ultra (Alta). En cola: 1", ShadowToast.getTextOfLatestToast());

        // With no visible media and capture not allowed, nothing is stored and the toast says that
        // no photos or videos are visible.
        service.hasVisibleMedia = false;
        service.captureAllowed = false;
        service.tapController.onTier.invoke("ultra");
        settle();
        assertEquals("No hay fotos ni vídeos visibles.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchdogReplacesAStuckExecutorAndSwitchesToWholeFrames() {
        ExecutorService stuck = service.analysisExecutor;
        // Marks a classification as running for 16 s, so the next event finds it overdue.
        service.classifying = true;
        service.classifyStartTime = System.currentTimeMillis() - 16000;
        ScreenHost.screen = frame();
        // The plain frame has no skin anywhere.
        show(FEED, screenOf(FEED, media(FEED, new Rect(10, 10, 210, 210))));
        // The watchdog shuts down the stuck executor, installs a new one, counts one recreation
        // and marks analysis unhealthy.
        assertNotSame(stuck, service.analysisExecutor);
        assertTrue(stuck.isShutdown());
        assertEquals(1, service.executorRecreateCount);
        assertFalse(service.analysisHealthy);
        // Whole frames now: no items are tracked, and the frame got a verdict.
        assertTrue(service.pendingRects.isEmpty());
        assertTrue(service.hasVerdict);
    }

    @Test
    public void legacyCaptureRouteRunsAsFarAsTheHostAllows() throws Exception {
        // Without consent data the capture service stops itself and holds no projection. Below
        // API 29 it goes to the foreground with the untyped call.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field read at run time, so setting it to 28 sends the start down the
        // pre-29 branch; the finally block restores it for the rest of this test and for later
        // tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        com.melvonor.app.capture.LegacyScreenCaptureService capture;
        try {
            // An intent with no extras carries no consent.
            capture = Robolectric.buildService(com.melvonor.app.capture.LegacyScreenCaptureService.class, new Intent())
                    .create().startCommand(0, 1).get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The service still goes to the foreground, with type 0 from the untyped call, then stops
        // itself and leaves no static instance.
        assertNotNull(shadowOf(capture).getLastForegroundNotification());
        assertEquals(0, capture.getForegroundServiceType());
        assertTrue(shadowOf(capture).isStoppedBySelf());
        assertNull(com.melvonor.app.capture.LegacyScreenCaptureService.instance);
        // -1 equals Activity.RESULT_OK, and any intent serves as the result data here.
        Intent consent = new Intent().putExtra("result_code", -1).putExtra("result_data", new Intent("granted"));
        com.melvonor.app.capture.LegacyScreenCaptureService granted = Robolectric
                .buildService(com.melvonor.app.capture.LegacyScreenCaptureService.class, consent).create().startCommand(0, 1).get();
        // With consent given, and the real SDK level restored, the service declares the media
        // projection foreground type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, granted.getForegroundServiceType());
        // This host hands out no MediaProjection for the consent, so no frames can be mirrored.
        assertNull(granted.projection);
        // No projection, no frame: the capture task still hands the callback its (null) frame.
        assertNull(app.capture.LegacyCaptureFrames.captureLatestFrame(0L));
        // frame[0] starts as a non-null marker, so assertNull proves the callback ran and received
        // null rather than never being called; the lambda returns Unit because it implements a
        // Kotlin function type.
        Object[] frame = {"none"};
        new app.accessibility.task.CaptureFrameTask(0L, 0L, bitmap -> {
            frame[0] = bitmap;
            return kotlin.Unit.INSTANCE;
        }).run();
        assertNull(frame[0]);
    }
}
