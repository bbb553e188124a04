// Stand-in for Fabric API's Event (and Architectury's, which works the same): the listeners registered on it, in
// order, for the host to call.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Fabric's Event has invoker() instead of this list.
     */
    public List<T> listeners() {
        return listeners;
    }
}
