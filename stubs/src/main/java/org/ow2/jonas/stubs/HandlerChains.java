// Stands in for the server's metadata of the handler chains of a deployment descriptor.
package org.ow2.jonas.stubs;

import java.util.ArrayList;
import java.util.List;

import org.ow2.util.ee.metadata.common.api.xml.struct.IHandler;
import org.ow2.util.ee.metadata.common.api.xml.struct.IHandlerChain;
import org.ow2.util.ee.metadata.common.api.xml.struct.IHandlerChains;

/**
 * Handler chains given by their handler class names.
 */
public class HandlerChains implements IHandlerChains {

    private final List<IHandlerChain> handlerChains = new ArrayList<IHandlerChain>();

    /**
     * Adds a chain.
     * @param handlerClasses the class names of its handlers, in order
     * @return these handler chains
     */
    public HandlerChains addChain(final String... handlerClasses) {
        List<IHandler> handlers = new ArrayList<IHandler>();
        for (String handlerClass : handlerClasses) {
            handlers.add(() -> handlerClass);
        }
        handlerChains.add(() -> handlers);
        return this;
    }

    public List<IHandlerChain> getHandlerChainList() {
        return handlerChains;
    }
}
