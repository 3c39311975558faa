/*
 * Reacts only to NamingContextEvent: for each JAX-WS service reference the event carries, it
 * builds the reference object with one JAXWSWebServiceRefBuilder and binds it under the
 * reference's name in the event's environment context.
 */
package org.ow2.jonas.ws.jaxws.easybeans.naming;

import javax.naming.NamingException;

import org.ow2.jonas.stubs.NamingContextEvent;
import org.ow2.jonas.ws.jaxws.client.JAXWSWebServiceRefBuilder;
import org.ow2.util.ee.metadata.common.api.struct.IJaxwsWebServiceRef;
import org.ow2.util.event.api.IEvent;
import org.ow2.util.event.api.IEventListener;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Binds the web service references of a bean in its environment naming context, when the EJB
 * container's context factory tells that the context is made.
 */
public class WebServiceRefExtensionListener implements IEventListener {

    private static Log logger = LogFactory.getLog(WebServiceRefExtensionListener.class);

    public void handle(final IEvent event) {
        if (event instanceof NamingContextEvent) {
            NamingContextEvent namingEvent = (NamingContextEvent) event;
            JAXWSWebServiceRefBuilder builder = new JAXWSWebServiceRefBuilder();
            for (IJaxwsWebServiceRef serviceRef : namingEvent.getWebServiceRefs()) {
                try {
                    // A NamingException on one reference is logged and the loop goes on, so the
                    // remaining references are still bound; other exceptions from build are not
                    // caught here.
                    namingEvent.getEnvironmentContext().bind(serviceRef.getName(), builder.build(serviceRef));
                } catch (NamingException e) {
                    logger.error("Cannot bind the web service ref ''{0}''", serviceRef.getName(), e);
                }
            }
        }
    }
}
