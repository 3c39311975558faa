// Replaces the OW2 metadata of the handler chains of a deployment descriptor.
package org.ow2.util.ee.metadata.common.api.xml.struct;

import java.util.List;

/**
 * The handler chains of a deployment descriptor.
 */
public interface IHandlerChains {

    List<IHandlerChain> getHandlerChainList();
}
