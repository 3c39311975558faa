// Stands in for the server's metadata of a JAX-WS web service reference.
package org.ow2.jonas.stubs;

import javax.xml.namespace.QName;

import org.ow2.util.ee.metadata.common.api.struct.IJaxwsWebServiceRef;

/**
 * A web service reference with the given values.
 */
public class JaxwsWebServiceRef implements IJaxwsWebServiceRef {

    private final String name;

    private final String type;

    private final String serviceClass;

    private final String wsdlLocation;

    private final QName qName;

    public JaxwsWebServiceRef(final String name, final String type, final String serviceClass, final String wsdlLocation,
            final QName qName) {
        this.name = name;
        this.type = type;
        this.serviceClass = serviceClass;
        this.wsdlLocation = wsdlLocation;
        this.qName = qName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public String getWsdlLocation() {
        return wsdlLocation;
    }

    public QName getQName() {
        return qName;
    }
}
