package org.ow2.jonas.ws.jaxws.handler.builder;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.Handler;

import org.ow2.util.ee.metadata.common.api.xml.struct.IHandler;
import org.ow2.util.ee.metadata.common.api.xml.struct.IHandlerChain;
import org.ow2.util.ee.metadata.common.api.xml.struct.IHandlerChains;

/**
 * Builds the JAX-WS handlers that a deployment descriptor describes.
 */
public class DescriptorHandlerChainBuilder {

    private final IHandlerChains handlerChains;

    public DescriptorHandlerChainBuilder(final IHandlerChains handlerChains) {
        this.handlerChains = handlerChains;
    }

    /**
     * @param loader the class loader of the web service class
     * @return a new instance of each handler of each chain, in order
     */
    @SuppressWarnings("rawtypes")
    public List<Handler> buildHandlerChain(final ClassLoader loader) {
        // Handlers of all chains go into one flat list: chains in descriptor order, and handlers
        // in chain order. No chains gives an empty list.
        List<Handler> chain = new ArrayList<Handler>();
        for (IHandlerChain handlerChain : handlerChains.getHandlerChainList()) {
            for (IHandler handler : handlerChain.getHandlers()) {
                try {
                    // Each call makes new instances. A handler class needs a no-arg constructor,
                    // and a class that is not a Handler throws ClassCastException.
                    chain.add((Handler) loader.loadClass(handler.getHandlerClass()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    // One failing handler aborts the whole chain with this unchecked exception.
                    throw new WebServiceException("Cannot create the handler " + handler.getHandlerClass(), e);
                }
            }
        }
        return chain;
    }
}
