/*
 * Checked exception reporting a failed web service deployment together with its underlying cause.
 */
package org.ow2.jonas.ws.jaxws;

/**
 * A web service deployment failed.
 */
public class WSException extends Exception {

    private static final long serialVersionUID = 1L;

    public WSException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
