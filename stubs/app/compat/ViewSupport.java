/*
 * Stand-in for androidx.core's ViewCompat.performReceiveContent (served only as an AAR): hands the
 * content to the view's receive-content listener (the platform's, from API 31) and returns what it
 * did not consume, null when it took all. Before API 31 no listener takes it.
 */
package app.compat;

import android.os.Build;
import android.view.ContentInfo;
import android.view.View;

public final class ViewSupport {
    private ViewSupport() {
    }

    public static ContentPayload performReceiveContent(View view, ContentPayload payload) {
        // The payload comes back untouched here; before API 31, ViewCompat tries its own listener
        // and then the view's fallback.
        if (Build.VERSION.SDK_INT < 31) {
            return payload;
        }
        ContentInfo info = payload.info != null ? payload.info
                : new ContentInfo.Builder(payload.clip, payload.source).setLinkUri(payload.linkUri).setExtras(payload.extras).build();
        ContentInfo remaining = view.performReceiveContent(info);
        return remaining == null ? null : new ContentPayload(remaining);
    }
}
