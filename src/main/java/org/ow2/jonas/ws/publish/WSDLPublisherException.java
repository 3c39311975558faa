package org.ow2.jonas.ws.publish;

/**
 * A WSDL could not be published.
 */
public class WSDLPublisherException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the cause, such as the WSDLException from building a definition.
     */
    public WSDLPublisherException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
