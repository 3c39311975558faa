package org.ow2.jonas.ws.cxf.jaxws;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.service.Service;
import org.apache.cxf.wsdl11.ServiceWSDLBuilder;
import org.ow2.jonas.ws.jaxws.IWebservicesContainer;
import org.ow2.jonas.ws.publish.WSDLPublisherException;

/**
 * The endpoints that share a WSDL location, on a Bus of their own.
 * @param <E> the type of endpoint
 */
public class WebservicesContainer<E extends CXFWSEndpoint> implements IWebservicesContainer {

    private final String wsdlLocation;

    /**
     * Each container makes its own Bus instead of using the default one. Endpoints of one WSDL
     * location share it, and stop shuts down only this Bus.
     */
    private final Bus bus = BusFactory.newInstance().createBus();

    /**
     * Endpoints start, stop and give their WSDL in the order they were added.
     */
    private final List<E> endpoints = new ArrayList<E>();

    /**
     * @param wsdlLocation the shared WSDL location, null when the endpoints have none
     */
    public WebservicesContainer(final String wsdlLocation) {
        this.wsdlLocation = wsdlLocation;
    }

    /**
     * May be null. The module uses this name as its map key.
     */
    public String getName() {
        return wsdlLocation;
    }

    public Bus getBus() {
        return bus;
    }

    public void addEndpoint(final E endpoint) {
        endpoints.add(endpoint);
    }

    public void start() {
        for (E endpoint : endpoints) {
            endpoint.start();
        }
    }

    /**
     * Stops the endpoints and shuts the Bus down.
     */
    public void stop() {
        for (E endpoint : endpoints) {
            endpoint.stop();
        }
        // The Bus is shut down only after every endpoint has stopped. Passing true waits for the
        // shutdown to finish.
        bus.shutdown(true);
    }

    /**
     * @return the WSDL definition of each published endpoint, built from its service model
     * @throws WSDLPublisherException if a definition cannot be built
     */
    public List<Definition> getPublishableDefinitions() throws WSDLPublisherException {
        List<Definition> definitions = new ArrayList<Definition>();
        for (E endpoint : endpoints) {
            EndpointImpl endpointImpl = endpoint.getEndpointImpl();
            // Endpoints not yet published have no server to read from, so they are skipped.
            if (endpointImpl.isPublished()) {
                Service service = endpointImpl.getServer().getEndpoint().getService();
                try {
                    // One Definition per published endpoint. The first failure ends the loop, and
                    // no partial list is returned.
                    definitions.add(new ServiceWSDLBuilder(bus, service.getServiceInfos()).build());
                } catch (WSDLException e) {
                    throw new WSDLPublisherException("Cannot build the WSDL of " + service.getName(), e);
                }
            }
        }
        return definitions;
    }
}
