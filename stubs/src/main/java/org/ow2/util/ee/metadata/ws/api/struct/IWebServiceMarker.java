// Replaces the OW2 metadata of a web service class.
package org.ow2.util.ee.metadata.ws.api.struct;

import org.ow2.util.ee.metadata.common.api.xml.struct.IHandlerChains;

/**
 * The web service values of a class, the deployment descriptor's over the annotation's.
 */
public interface IWebServiceMarker {

    String getServiceName();

    String getPortName();

    String getWsdlLocation();

    /**
     * @return the handler chains of the deployment descriptor, null if it has none
     */
    IHandlerChains getHandlerChains();
}
