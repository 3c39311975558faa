// Replaces the OW2 event service interface.
package org.ow2.util.event.api;

/**
 * Registers listeners on topics.
 */
public interface IEventService {

    void registerListener(IEventListener listener, String topic);

    void unregisterListener(IEventListener listener);
}
