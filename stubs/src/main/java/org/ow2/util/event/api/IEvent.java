// Replaces the OW2 event API's event type.
package org.ow2.util.event.api;

/**
 * An event dispatched to the listeners of a topic.
 */
public interface IEvent {
}
