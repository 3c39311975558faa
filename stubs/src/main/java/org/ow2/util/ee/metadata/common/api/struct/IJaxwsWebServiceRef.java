// Replaces the OW2 metadata of a JAX-WS web service reference.
package org.ow2.util.ee.metadata.common.api.struct;

import javax.xml.namespace.QName;

/**
 * A JAX-WS web service reference (@WebServiceRef or service-ref).
 */
public interface IJaxwsWebServiceRef {

    /**
     * @return the name under which it is bound in the environment
     */
    String getName();

    /**
     * @return the class name of what is injected: the Service class or the endpoint interface
     */
    String getType();

    /**
     * @return the class name of the javax.xml.ws.Service
     */
    String getServiceClass();

    /**
     * @return the WSDL URL, null if none
     */
    String getWsdlLocation();

    /**
     * @return the service QName
     */
    QName getQName();
}
