package app.code;

import android.view.View;

import app.fragment.FragmentStore;

import callbacks.ResultCallback;

import runtime.Checks;

/**
 * Click handler that passes the tier string fixed at construction to the callback held in the
 * store's index field, on every click.
 */
public final class TierClickListener implements View.OnClickListener {
    public final FragmentStore fragmentStore;
    public final String tier;

    public TierClickListener(FragmentStore fragmentStore, String str) {
        this.fragmentStore = fragmentStore;
        this.tier = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FragmentStore fragmentStore = this.fragmentStore;
        Checks.checkParameter(fragmentStore, "this$0");
        String str = this.tier;
        Checks.checkParameter(str, "$tier");
        ((ResultCallback) fragmentStore.index).invoke(str);
    }
}
