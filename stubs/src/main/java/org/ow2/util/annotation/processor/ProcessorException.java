// Replaces the OW2 annotation processor's exception.
package org.ow2.util.annotation.processor;

/**
 * The processing of an instance failed.
 */
public class ProcessorException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProcessorException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
