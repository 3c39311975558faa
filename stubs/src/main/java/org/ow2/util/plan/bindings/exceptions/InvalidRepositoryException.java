// Replaces the OW2 deployment plan exception for an invalid repository.
package org.ow2.util.plan.bindings.exceptions;

/**
 * A repository lacks its id or its kind, or has no valid URL.
 */
public class InvalidRepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidRepositoryException(final String message) {
        super(message);
    }
}
