package app.code;

import android.view.View;

import app.fragment.TierShortcutPanel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler that passes the tier string fixed at construction to the callback held in the
 * store's index field, on every click.
 */
public final class TierClickListener implements View.OnClickListener {
    public final TierShortcutPanel fragmentStore;
    public final String tier;

    public TierClickListener(TierShortcutPanel fragmentStore, String str) {
        this.fragmentStore = fragmentStore;
        this.tier = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TierShortcutPanel fragmentStore = this.fragmentStore;
        Intrinsics.checkNotNullParameter(fragmentStore, "this$0");
        String str = this.tier;
        Intrinsics.checkNotNullParameter(str, "$tier");
        ((Function1) fragmentStore.index).invoke(str);
    }
}
