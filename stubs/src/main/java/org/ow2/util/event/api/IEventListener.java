// Replaces the OW2 event API's listener type.
package org.ow2.util.event.api;

/**
 * Listens to the events of the topics it is registered on.
 */
public interface IEventListener {

    void handle(IEvent event);
}
