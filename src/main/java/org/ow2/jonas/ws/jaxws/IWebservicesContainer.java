package org.ow2.jonas.ws.jaxws;

/**
 * The endpoints of a module that share a WSDL.
 */
public interface IWebservicesContainer {

    /**
     * @return the name of the container, its WSDL location
     */
    String getName();

    /**
     * Starts the container's endpoints; stop stops them again.
     */
    void start();

    void stop();
}
