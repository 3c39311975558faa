package org.ow2.jonas.ws.publish;

import java.util.List;

import javax.wsdl.Definition;

/**
 * Publishes the WSDL of the deployed web services.
 */
public interface WSDLPublisherManager {

    /**
     * @param definitions the WSDL definitions to publish
     * @throws WSDLPublisherException if one cannot be published
     */
    void publish(List<Definition> definitions) throws WSDLPublisherException;
}
