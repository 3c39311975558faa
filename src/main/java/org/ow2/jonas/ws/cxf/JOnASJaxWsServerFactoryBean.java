package org.ow2.jonas.ws.cxf;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.jaxws.support.JaxWsServiceFactoryBean;
import org.ow2.jonas.ws.jaxws.handler.builder.DescriptorHandlerChainBuilder;

/**
 * Server factory whose endpoints also get the handlers of the deployment descriptor.
 */
public class JOnASJaxWsServerFactoryBean extends JaxWsServerFactoryBean {

    /**
     * Builder of the descriptor's handlers, null when the descriptor has none.
     */
    private DescriptorHandlerChainBuilder handlerChainBuilder;

    public JOnASJaxWsServerFactoryBean(final JaxWsServiceFactoryBean serviceFactory) {
        super(serviceFactory);
    }

    public void setHandlerChainBuilder(final DescriptorHandlerChainBuilder handlerChainBuilder) {
        this.handlerChainBuilder = handlerChainBuilder;
    }

    /**
     * The descriptor's handlers join the handler chain that CXF sets on the endpoint.
     */
    @Override
    public Server create() {
        // A null builder skips this step and creation proceeds unchanged.
        if (handlerChainBuilder != null) {
            // This runs before super.create() so the handlers are already added when the endpoint
            // is built; their classes load through the service bean class's loader.
            addHandlers(handlerChainBuilder.buildHandlerChain(getServiceBeanClass().getClassLoader()));
        }
        return super.create();
    }
}
