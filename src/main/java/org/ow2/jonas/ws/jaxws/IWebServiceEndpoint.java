package org.ow2.jonas.ws.jaxws;

/**
 * A web service endpoint.
 */
public interface IWebServiceEndpoint {

    /**
     * Kinds of endpoint implementation.
     */
    enum EndpointType {
        /**
         * The only kind: a plain class deployed from a web archive.
         */
        POJO
    }

    void start();

    void stop();
}
