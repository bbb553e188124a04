// Stand-in for Cobblemon's event observable: the handlers subscribed to one event, called in order when the host
// emits it.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventObservable<T> {
    private final List<Consumer<T>> handlers = new ArrayList<>();

    public void subscribe(Consumer<T> handler) {
        handlers.add(handler);
    }

    /**
     * Priority is ignored here. Cobblemon orders handlers by it.
     */
    public void subscribe(Priority priority, Consumer<T> handler) {
        handlers.add(handler);
    }

    public void emit(T event) {
        handlers.forEach(handler -> handler.accept(event));
    }
}
