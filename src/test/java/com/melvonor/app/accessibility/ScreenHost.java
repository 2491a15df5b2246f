/*
 * Robolectric shadows for the accessibility service. takeScreenshot hands the static screen bitmap
 * to the adapter's callback through the given executor, and the node shadow answers view-id
 * lookups by walking the node tree the test builds. Tests assign screen before they trigger a
 * screenshot.
 */
package com.melvonor.app.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.view.accessibility.AccessibilityNodeInfo;

import app.accessibility.task.ScreenshotCallbackAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityService;

/**
 * Test host for the accessibility service: the screenshot is the test's bitmap (the platform's
 * hardware buffer does not exist here, so the frame goes straight to the adapter's callback).
 */
@Implements(AccessibilityService.class)
public class ScreenHost extends ShadowAccessibilityService {
    /**
     * Volatile because the test thread writes it and the executor may read it on another thread. A
     * null value is passed on to the callback as is.
     */
    public static volatile Bitmap screen;

    @Implementation
    protected void takeScreenshot(int displayId, Executor executor, AccessibilityService.TakeScreenshotCallback callback) {
        // Read once, so the callback gets the frame that was current at call time even if a test
        // replaces screen before the executor runs.
        Bitmap frame = screen;
        // The callback must be a ScreenshotCallbackAdapter, or the cast fails. The display id is
        // not used.
        executor.execute(() -> ((ScreenshotCallbackAdapter) callback).callback.invoke(frame));
    }

    /** The window content: finds nodes by view id in the tree the test builds. */
    @Implements(AccessibilityNodeInfo.class)
    public static class NodeHost extends ShadowAccessibilityNodeInfo {
        @RealObject
        AccessibilityNodeInfo node;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            // Searches from this node down, including the node itself, so a lookup on the root
            // finds matches at any depth, in pre-order.
            collect(node, viewId, found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo node, String viewId, List<AccessibilityNodeInfo> found) {
            // Calling equals on viewId handles nodes that have no resource name, but a null viewId
            // would throw here.
            if (viewId.equals(node.getViewIdResourceName())) {
                found.add(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                collect(node.getChild(i), viewId, found);
            }
        }
    }
}
