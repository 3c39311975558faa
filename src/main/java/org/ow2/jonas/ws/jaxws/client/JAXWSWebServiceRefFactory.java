/*
 * JNDI object factory that rebuilds a JAX-WS client from the addresses of a Reference. It loads
 * the Service class through the caller's context class loader and creates the Service from the
 * WSDL location and QName. It returns that Service, or a port proxy when the Reference names an
 * endpoint interface.
 */
package org.ow2.jonas.ws.jaxws.client;

import java.net.URL;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;

/**
 * Resolves the References of JAXWSWebServiceRefBuilder to the Service of the ref, or to its port
 * when the ref's type is the endpoint interface.
 */
public class JAXWSWebServiceRefFactory implements ObjectFactory {

    public Object getObjectInstance(final Object obj, final Name name, final Context nameCtx,
            final Hashtable<?, ?> environment) throws Exception {
        Reference reference = (Reference) obj;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Class<? extends Service> serviceClass = loader.loadClass(address(reference, JAXWSWebServiceRefBuilder.SERVICE_CLASS))
                .asSubclass(Service.class);
        String wsdlLocation = address(reference, JAXWSWebServiceRefBuilder.WSDL_LOCATION);
        // A null location address gives a null WSDL URL.
        URL wsdl = wsdlLocation == null ? null : new URL(wsdlLocation);
        // Parses the {namespace}local form that QName.toString writes.
        QName serviceName = QName.valueOf(address(reference, JAXWSWebServiceRefBuilder.SERVICE_NAME));
        Service service;
        // The generic Service uses the static factory; a generated subclass needs a (URL, QName)
        // constructor.
        if (Service.class.equals(serviceClass)) {
            service = Service.create(wsdl, serviceName);
        } else {
            service = serviceClass.getConstructor(URL.class, QName.class).newInstance(wsdl, serviceName);
        }
        Class<?> type = loader.loadClass(reference.getClassName());
        // When the Reference class is a Service type, the Service is returned; otherwise it is the
        // endpoint interface, and getPort makes its proxy.
        return type.isInstance(service) ? service : service.getPort(type);
    }

    private static String address(final Reference reference, final String type) {
        return (String) reference.get(type).getContent();
    }
}
