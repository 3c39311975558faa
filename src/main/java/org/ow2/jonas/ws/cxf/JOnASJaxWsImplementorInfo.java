/*
 * Extends CXF's implementor info so that a WSDL location, service name or port name set in the
 * deployment metadata replaces the annotation value, while unset values fall back to the
 * superclass.
 */
package org.ow2.jonas.ws.cxf;

import javax.xml.namespace.QName;
import javax.xml.ws.soap.MTOM;

import org.apache.cxf.jaxws.support.JaxWsImplementorInfo;
import org.ow2.util.ee.metadata.ws.api.struct.IWebServiceMarker;

/**
 * Implementor information where the values of the deployment metadata win over the annotations.
 */
public class JOnASJaxWsImplementorInfo extends JaxWsImplementorInfo {

    /**
     * Deployment metadata of the web service.
     */
    private final IWebServiceMarker marker;

    public JOnASJaxWsImplementorInfo(final Class<?> implementorClass, final IWebServiceMarker marker) {
        super(implementorClass);
        this.marker = marker;
    }

    /**
     * Null and empty strings both count as unset.
     */
    private static boolean isSet(final String value) {
        return value != null && !value.isEmpty();
    }

    @Override
    public String getWsdlLocation() {
        return isSet(marker.getWsdlLocation()) ? marker.getWsdlLocation() : super.getWsdlLocation();
    }

    @Override
    public QName getServiceName() {
        QName serviceName = super.getServiceName();
        return isSet(marker.getServiceName()) ? new QName(serviceName.getNamespaceURI(), marker.getServiceName()) : serviceName;
    }

    @Override
    public QName getEndpointName() {
        QName endpointName = super.getEndpointName();
        return isSet(marker.getPortName()) ? new QName(endpointName.getNamespaceURI(), marker.getPortName()) : endpointName;
    }

    /**
     * @return whether the implementor class is annotated with @MTOM
     */
    public boolean isMTOMEnabled() {
        // Read from the class itself, not from the metadata.
        return getImplementorClass().isAnnotationPresent(MTOM.class);
    }
}
