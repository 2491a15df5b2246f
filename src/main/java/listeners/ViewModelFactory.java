/*
 * Creates view models by a kind number fixed at construction and ignores the requested class: kind
 * 0 gives a FlagViewModel built with true, and any other kind gives a SimpleViewModel.
 */
package listeners;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import state.SimpleViewModel;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final int kind;

    public ViewModelFactory(int kind) {
        this.kind = kind;
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public final ViewModel create(Class modelClass) {
        switch (kind) {
            case 0:
                return new FlagViewModel(true);
            default:
                return new SimpleViewModel();
        }
    }
}
