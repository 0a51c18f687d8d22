/*
 * Lets subclasses broadcast events to registered callbacks on a supplied executor. publishEvent
 * queues a task that converts the raw response with the subclass's transformResponse. The task
 * then hands the converted value to each subscriber in insertion order.
 */
package com.cashfree.pg.base;

import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;

public abstract class EventPublisher {

    public interface EventCallback {

        void onEvent(Object data);
    }

    protected final ExecutorService executorService;

    /**
     * Insertion-ordered and duplicate-free, so a callback subscribed twice is still notified once
     * per event.
     */
    protected final LinkedHashSet<EventCallback> cfEventCallbacks;

    public EventPublisher(ExecutorService executorService) {
        this.executorService = executorService;
        this.cfEventCallbacks = new LinkedHashSet<>();
    }

    public abstract Object transformResponse(Object response);

    public synchronized void publishEvent(Object eventResponse) {
        executorService.execute(
                () -> {
                    Object result = transformResponse(eventResponse);
                    for (EventCallback eventCallback : cfEventCallbacks) {
                        eventCallback.onEvent(result);
                    }
                });
    }

    public void removeAllSubscribers() {
        cfEventCallbacks.clear();
    }

    public void subscribe(EventCallback eventCallback) {
        this.cfEventCallbacks.add(eventCallback);
    }

    public void unSubscribe(EventCallback eventCallback) {
        this.cfEventCallbacks.remove(eventCallback);
    }
}
