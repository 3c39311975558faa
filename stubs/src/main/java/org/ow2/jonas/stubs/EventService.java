// Stands in for the server's event service, and for the EJB container's dispatch of its events.
package org.ow2.jonas.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ow2.util.event.api.IEvent;
import org.ow2.util.event.api.IEventListener;
import org.ow2.util.event.api.IEventService;

/**
 * Keeps the listeners of each topic and dispatches events to them.
 */
public class EventService implements IEventService {

    private final Map<String, List<IEventListener>> listeners = new LinkedHashMap<String, List<IEventListener>>();

    public synchronized void registerListener(final IEventListener listener, final String topic) {
        listeners.computeIfAbsent(topic, t -> new ArrayList<IEventListener>()).add(listener);
    }

    public synchronized void unregisterListener(final IEventListener listener) {
        for (List<IEventListener> topicListeners : listeners.values()) {
            topicListeners.remove(listener);
        }
    }

    /**
     * Hands the event to each listener of the topic.
     * @param topic the topic
     * @param event the event
     */
    public void dispatch(final String topic, final IEvent event) {
        List<IEventListener> topicListeners;
        synchronized (this) {
            topicListeners = new ArrayList<IEventListener>(listeners.getOrDefault(topic, Collections.<IEventListener>emptyList()));
        }
        for (IEventListener listener : topicListeners) {
            listener.handle(event);
        }
    }
}
