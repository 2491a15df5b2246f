/*
 * Exposes a VirtualViewHelper's virtual views to the Android accessibility framework by forwarding
 * node creation, focus lookup and action requests to that helper. Node queries unwrap the helper's
 * NodeInfoWrapper into its platform AccessibilityNodeInfo and return null whenever the helper
 * yields no wrapper.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

import touchhelper.VirtualViewHelper;

public final class NodeProviderAdapter extends AccessibilityNodeProvider {

    public final VirtualViewHelper delegate;

    public NodeProviderAdapter(VirtualViewHelper helper) {
        this.delegate = helper;
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(
            int virtualViewId, AccessibilityNodeInfo accessibilityNodeInfo, String str, Bundle bundle) {
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        // A null wrapper means the helper has no node for this id, so the framework receives null
        // instead of a NullPointerException from reading info.
        NodeInfoWrapper node = this.delegate.createNodeInfo(virtualViewId);
        if (node == null) {
            return null;
        }
        return node.info;
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String str, int virtualViewId) {
        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        NodeInfoWrapper node = this.delegate.findFocusedNode(focus);
        if (node == null) {
            return null;
        }
        return node.info;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle bundle) {
        // The helper's boolean is returned unchanged, so the helper alone decides whether the
        // action counts as handled.
        return this.delegate.performAction(virtualViewId, action, bundle);
    }
}
