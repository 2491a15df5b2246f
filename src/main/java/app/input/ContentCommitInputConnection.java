/*
 * Wraps an InputConnection so that rich content committed by an input method, given as a content
 * URI, is offered first to a view's content receiver. The InputContentInfo is turned into a
 * ClipData payload together with its link URI and extras. The wrapped connection gets the call
 * only when permission cannot be requested or when the receiver returns something unconsumed.
 */
package app.input;

import app.compat.ContentBuilder;
import app.compat.ContentBuilderImpl;
import app.compat.ContentPayload;
import app.compat.ViewSupport;
import app.support.CompatWrapper;
import app.textfield.ViewUtils;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitInputConnection extends InputConnectionWrapper {
    public final ViewUtils listener;

    public ContentCommitInputConnection(InputConnection inputConnection, ViewUtils viewUtils) {
        super(inputConnection, false);
        this.listener = viewUtils;
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        CompatWrapper contentInfo;
        if (inputContentInfo == null) {
            contentInfo = null;
        } else {
            contentInfo = new CompatWrapper(8, new CompatWrapper(inputContentInfo));
        }
        ViewUtils viewUtils = this.listener;
        Bundle extras;
        // Bit 1 asks for read permission on the content URI to be granted; if requesting it
        // throws, the content goes to the wrapped connection unchanged.
        if ((flags & 1) != 0) {
            try {
                ((CompatWrapper) contentInfo.value).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return super.commitContent(inputContentInfo, flags, bundle);
            }
            InputContentInfo info = (InputContentInfo) ((CompatWrapper) contentInfo.value).value;
            // The caller's bundle is copied before the info is added, so its extras are left
            // unaltered; a null bundle becomes an empty one.
            extras = bundle == null ? new Bundle() : new Bundle(bundle);
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        } else {
            extras = bundle;
        }
        CompatWrapper infoWrapper = (CompatWrapper) contentInfo.value;
        ClipData clipData = new ClipData(((InputContentInfo) infoWrapper.value).getDescription(), new ClipData.Item(((InputContentInfo) infoWrapper.value).getContentUri()));
        ContentBuilder builder;
        // API 31 and newer use one builder and older levels use ContentBuilderImpl; both are given
        // the same clip and the source value 2.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new CompatWrapper(clipData, 2);
        } else {
            ContentBuilderImpl builderImpl = new ContentBuilderImpl();
            builder = builderImpl;
            builderImpl.clip = clipData;
            builderImpl.source = 2;
        }
        builder.setLinkUri(((InputContentInfo) infoWrapper.value).getLinkUri());
        builder.setExtras(extras);
        ContentPayload payload = builder.build();
        // A null result from performReceiveContent counts as fully handled and returns true
        // without calling through; any returned remainder sends the original arguments on to the
        // wrapped connection.
        return ViewSupport.performReceiveContent((View) viewUtils.view, payload) == null || super.commitContent(inputContentInfo, flags, bundle);
    }
}
