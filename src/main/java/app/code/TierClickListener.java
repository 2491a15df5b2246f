package app.code;

import android.view.View;

import app.fragment.TierShortcutPanel;

/**
 * Click handler that passes the tier string fixed at construction to the callback held in the
 * panel's onTier field, on every click.
 */
public final class TierClickListener implements View.OnClickListener {
    public final TierShortcutPanel panel;
    public final String tier;

    public TierClickListener(TierShortcutPanel panel, String tier) {
        this.panel = panel;
        this.tier = tier;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.panel.onTier.invoke(this.tier);
    }
}
