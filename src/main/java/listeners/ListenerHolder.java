/*
 * Holds an owner, one optional no-argument callback, an active flag that starts false, and a
 * copy-on-write list that can be changed while it is being iterated.
 */
package listeners;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerHolder {
    public final ListenerOwner owner;
    public Function0 listener;
    public boolean active;
    public final CopyOnWriteArrayList listeners;

    public ListenerHolder(ListenerOwner owner) {
        this.owner = owner;
        this.active = false;
        this.listeners = new CopyOnWriteArrayList();
    }
}
