/*
 * Stand-in for androidx.core's ContentInfoCompat (served only as an AAR): the content an input
 * method commits, as the platform's ContentInfo from API 31, or as its parts before.
 */
package app.compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

public final class ContentPayload {
    public final ContentInfo info;
    public final ClipData clip;
    public final int source;
    public final Uri linkUri;
    public final Bundle extras;

    public ContentPayload(ContentInfo info) {
        this.info = info;
        this.clip = info.getClip();
        this.source = info.getSource();
        this.linkUri = info.getLinkUri();
        this.extras = info.getExtras();
    }

    public ContentPayload(ClipData clip, int source, Uri linkUri, Bundle extras) {
        this.info = null;
        this.clip = clip;
        this.source = source;
        this.linkUri = linkUri;
        this.extras = extras;
    }
}
