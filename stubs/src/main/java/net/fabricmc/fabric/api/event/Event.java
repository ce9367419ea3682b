// Stand-in for Fabric API's Event: listeners in the order they registered, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<Event<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /**
     * Calls the listeners in turn until one answers other than pass, and returns that answer.
     */
    public <R> R first(Function<T, R> call, R pass) {
        for (T listener : listeners) {
            R result = call.apply(listener);
            if (!pass.equals(result)) {
                return result;
            }
        }
        return pass;
    }
}
