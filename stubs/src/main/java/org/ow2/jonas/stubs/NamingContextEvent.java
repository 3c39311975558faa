// Stands in for the EJB container's event telling that a bean's naming context is made.
package org.ow2.jonas.stubs;

import java.util.List;

import javax.naming.Context;

import org.ow2.util.ee.metadata.common.api.struct.IJaxwsWebServiceRef;
import org.ow2.util.event.api.IEvent;

/**
 * A bean's environment naming context is made: its web service refs are to be bound in it.
 */
public class NamingContextEvent implements IEvent {

    private final Context environmentContext;

    private final List<IJaxwsWebServiceRef> webServiceRefs;

    public NamingContextEvent(final Context environmentContext, final List<IJaxwsWebServiceRef> webServiceRefs) {
        this.environmentContext = environmentContext;
        this.webServiceRefs = webServiceRefs;
    }

    public Context getEnvironmentContext() {
        return environmentContext;
    }

    public List<IJaxwsWebServiceRef> getWebServiceRefs() {
        return webServiceRefs;
    }
}
