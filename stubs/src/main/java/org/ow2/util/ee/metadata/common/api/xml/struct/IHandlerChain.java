// Replaces the OW2 metadata of one handler chain of a deployment descriptor.
package org.ow2.util.ee.metadata.common.api.xml.struct;

import java.util.List;

/**
 * One handler chain, its handlers in order.
 */
public interface IHandlerChain {

    List<IHandler> getHandlers();
}
