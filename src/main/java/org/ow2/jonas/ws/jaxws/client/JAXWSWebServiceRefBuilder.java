package org.ow2.jonas.ws.jaxws.client;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.ow2.util.ee.builder.webserviceref.WebServiceRefBuilder;
import org.ow2.util.ee.metadata.common.api.struct.IJaxwsWebServiceRef;

/**
 * Builds the naming Reference of a JAX-WS web service reference; JAXWSWebServiceRefFactory
 * resolves it.
 */
public class JAXWSWebServiceRefBuilder implements WebServiceRefBuilder {

    /**
     * Address holding the name of the javax.xml.ws.Service class.
     */
    static final String SERVICE_CLASS = "service-class";

    /**
     * Address holding the WSDL location URL.
     */
    static final String WSDL_LOCATION = "wsdl-location";

    /**
     * Address holding the service QName, as QName.toString gives it.
     */
    static final String SERVICE_NAME = "service-name";

    /**
     * @return a Reference whose class is the ref's type: its Service class or its endpoint interface
     */
    public Reference build(final IJaxwsWebServiceRef serviceRef) throws NamingException {
        // The class name is the ref's type. The factory returns the Service when it is an instance
        // of that type, and otherwise the Service's port for that type. No factory location is
        // given.
        Reference reference = new Reference(serviceRef.getType(), JAXWSWebServiceRefFactory.class.getName(), null);
        reference.add(new StringRefAddr(SERVICE_CLASS, serviceRef.getServiceClass()));
        reference.add(new StringRefAddr(WSDL_LOCATION, serviceRef.getWsdlLocation()));
        // QName.toString gives "{namespace}local", which QName.valueOf in the factory reads back.
        reference.add(new StringRefAddr(SERVICE_NAME, serviceRef.getQName().toString()));
        return reference;
    }
}
