/* Stand-in for a plain androidx view model with no state. */
package state;

import androidx.lifecycle.ViewModel;

public final class SimpleViewModel extends ViewModel {
}
