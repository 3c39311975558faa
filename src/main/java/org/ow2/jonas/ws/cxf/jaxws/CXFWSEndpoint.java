package org.ow2.jonas.ws.cxf.jaxws;

import org.apache.cxf.jaxws.EndpointImpl;
import org.ow2.jonas.ws.jaxws.IWebServiceEndpoint;
import org.ow2.jonas.ws.jaxws.PortMetaData;

/**
 * A web service endpoint on CXF, published at the URL pattern of its port.
 */
public class CXFWSEndpoint implements IWebServiceEndpoint {

    private final EndpointImpl endpoint;

    private final PortMetaData portMetaData;

    /**
     * @param endpoint the CXF endpoint, on the container's Bus
     * @param type the kind of implementation
     * @param portMetaData the port, with its URL pattern
     * @param container the container that holds this endpoint
     */
    public CXFWSEndpoint(final EndpointImpl endpoint, final EndpointType type, final PortMetaData portMetaData,
            final WebservicesContainer<?> container) {
        this.endpoint = endpoint;
        this.portMetaData = portMetaData;
    }

    /**
     * Exposed so the container can read the server and service model of a published endpoint.
     */
    public EndpointImpl getEndpointImpl() {
        return endpoint;
    }

    /**
     * Publishes the endpoint at the relative address of its URL pattern, which CXF's servlet
     * transport registers on the Bus.
     */
    public void start() {
        // The URL pattern is the address, for example "/Hello". A relative address like that is
        // served by the servlet transport of the endpoint's Bus.
        endpoint.publish(portMetaData.getUrlPattern());
    }

    public void stop() {
        endpoint.stop();
    }
}
