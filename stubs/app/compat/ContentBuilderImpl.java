/* Stand-in for androidx.core's ContentInfoCompat builder before API 31 (served only as an AAR). */
package app.compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

public class ContentBuilderImpl implements ContentBuilder {
    public ClipData clip;
    public int source;
    public Uri linkUri;
    public Bundle extras;

    @Override
    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public ContentPayload build() {
        // Carries no flags, while the library's builder also sets flags and passes them on.
        return new ContentPayload(clip, source, linkUri, extras);
    }
}
