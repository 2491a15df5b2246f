/*
 * Stand-in for androidx.customview's ExploreByTouchHelper (served only as an AAR): the helper of a
 * view with virtual children, which the library's caller writes for its own view.
 */
package touchhelper;

import android.os.Bundle;

import app.accessibility.NodeInfoWrapper;

public abstract class VirtualViewHelper {
    /** The node of a virtual view, null where there is none. */
    public abstract NodeInfoWrapper createNodeInfo(int virtualViewId);

    /** The node with the given kind of focus, null where none has it. */
    public abstract NodeInfoWrapper findFocusedNode(int focus);

    public abstract boolean performAction(int virtualViewId, int action, Bundle arguments);
}
