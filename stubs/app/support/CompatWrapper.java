/*
 * Stand-in for androidx.core's compat wrappers (served only as an AAR), one class used three ways:
 * around an InputContentInfo (value; requestPermission), around another wrapper (kind 8; value),
 * and as the ContentInfoCompat builder from API 31 (a clip and its source).
 */
package app.support;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.inputmethod.InputContentInfo;

import app.compat.ContentBuilder;
import app.compat.ContentPayload;

public final class CompatWrapper implements ContentBuilder {
    public final Object value;

    public CompatWrapper(InputContentInfo info) {
        this.value = info;
    }

    public CompatWrapper(int kind, Object inner) {
        this.value = inner;
    }

    public CompatWrapper(ClipData clip, int source) {
        this.value = new ContentInfo.Builder(clip, source);
    }

    public void requestPermission() {
        ((InputContentInfo) value).requestPermission();
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        ((ContentInfo.Builder) value).setLinkUri(linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        ((ContentInfo.Builder) value).setExtras(extras);
    }

    @Override
    public ContentPayload build() {
        return new ContentPayload(((ContentInfo.Builder) value).build());
    }
}
