/*
 * Tests two adapters. ContentCommitInputConnection turns a keyboard's commitContent into a
 * ContentInfo for the view's OnReceiveContentListener. It falls back to the wrapped connection
 * when the view hands the content back or the read permission cannot be taken. NodeProviderAdapter
 * answers the platform's accessibility-provider calls from a VirtualViewHelper. Payloads the view
 * saw and fallback calls are recorded in per-instance lists, so each test starts with both empty.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ContentInfo;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;

import app.accessibility.NodeInfoWrapper;
import app.accessibility.NodeProviderAdapter;
import app.textfield.ViewUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import touchhelper.VirtualViewHelper;

@RunWith(RobolectricTestRunner.class)
public class InputAndNodeAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Uri content = Uri.parse("content://com.example.keyboard/sticker.png");
    private final Uri link = Uri.parse("https://example.com/sticker");
    private final List<ContentInfo> received = new ArrayList<>();
    private final List<InputContentInfo> fallback = new ArrayList<>();

    /** A field whose listener takes the content when take is set, and a connection that records fallbacks. */
    private ContentCommitInputConnection connection(boolean take) {
        EditText view = new EditText(context);
        view.setOnReceiveContentListener(new String[]{"image/*"}, (v, payload) -> {
            received.add(payload);
            return take ? null : payload;
        });
        // The wrapped connection records the call and returns false, so a true from the adapter
        // can only come from the view.
        BaseInputConnection wrapped = new BaseInputConnection(view, true) {
            @Override
            public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                fallback.add(info);
                return false;
            }
        };
        return new ContentCommitInputConnection(wrapped, new ViewUtils(view));
    }

    private InputContentInfo sticker() {
        return new InputContentInfo(content, new ClipDescription("sticker", new String[]{"image/png"}), link);
    }

    @Test
    public void committedContentReachesTheViewsListener() {
        Bundle extras = new Bundle();
        extras.putString("from", "keyboard");
        InputContentInfo info = sticker();
        assertTrue(connection(true).commitContent(info, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, extras));
        ContentInfo payload = received.get(0);
        assertEquals(content, payload.getClip().getItemAt(0).getUri());
        assertEquals(link, payload.getLinkUri());
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, payload.getSource());
        assertEquals("keyboard", payload.getExtras().getString("from"));
        // The original InputContentInfo travels in the payload's extras under the androidx key.
        // The next check shows the caller's Bundle is left without it, so the extras were copied.
        assertSame(info, payload.getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        assertFalse(extras.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        assertTrue(fallback.isEmpty());
    }

    @Test
    public void contentTheViewLeavesOrWithoutPermissionGoesToTheWrappedConnection() throws Exception {
        InputContentInfo info = sticker();
        // The view is asked first (one payload recorded), hands the content back, and the wrapped
        // connection's false passes straight through.
        assertFalse(connection(false).commitContent(info, 0, null));
        assertEquals(1, received.size());
        assertSame(info, fallback.get(0));

        // The keyboard's permission token fails: the view never sees the content.
        Class<?> tokenType = Class.forName("com.android.internal.inputmethod.IInputContentUriToken");
        Object token = Proxy.newProxyInstance(tokenType.getClassLoader(), new Class<?>[]{tokenType}, (proxy, method, args) -> {
            throw new RemoteException("gone");
        });
        InputContentInfo refused = sticker();
        ReflectionHelpers.setField(refused, "mUriToken", token);
        assertFalse(connection(true).commitContent(refused, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null));
        // The count is still 1 from earlier, so the view never saw the refused content, which went
        // only to the fallback.
        assertEquals(1, received.size());
        assertSame(refused, fallback.get(1));
    }

    @Test
    public void nodeProviderAnswersFromTheHelper() {
        AccessibilityNodeInfo item = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo focused = AccessibilityNodeInfo.obtain();
        List<String> actions = new ArrayList<>();
        // Only id 1 has a node, only accessibility focus has a focused node, and actions are
        // logged and succeed only for id 1.
        NodeProviderAdapter adapter = new NodeProviderAdapter(new VirtualViewHelper() {
            @Override
            public NodeInfoWrapper createNodeInfo(int id) {
                return id == 1 ? new NodeInfoWrapper(item) : null;
            }

            @Override
            public NodeInfoWrapper findFocusedNode(int focus) {
                return focus == AccessibilityNodeInfo.FOCUS_ACCESSIBILITY ? new NodeInfoWrapper(focused) : null;
            }

            @Override
            public boolean performAction(int id, int action, Bundle arguments) {
                actions.add(id + ":" + action);
                return id == 1;
            }
        });
        // The adapter unwraps NodeInfoWrapper and returns the very same AccessibilityNodeInfo
        // instance.
        assertSame(item, adapter.createAccessibilityNodeInfo(1));
        assertNull(adapter.createAccessibilityNodeInfo(2));
        assertSame(focused, adapter.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY));
        assertNull(adapter.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
        assertTrue(adapter.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertFalse(adapter.performAction(2, AccessibilityNodeInfo.ACTION_CLICK, null));
        // 16 is ACTION_CLICK. Both calls reached the helper, including the one that failed.
        assertEquals(List.of("1:16", "2:16"), actions);
        assertNull(adapter.findAccessibilityNodeInfosByText("x", 1));
    }
}
