/* Stand-in for a small androidx view model that holds one flag. */
package listeners;

import androidx.lifecycle.ViewModel;

public final class FlagViewModel extends ViewModel {
    public final boolean flag;

    public FlagViewModel(boolean flag) {
        this.flag = flag;
    }
}
