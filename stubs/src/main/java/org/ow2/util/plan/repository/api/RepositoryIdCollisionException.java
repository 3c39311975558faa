// Replaces the OW2 repository manager exception for a repeated id.
package org.ow2.util.plan.repository.api;

/**
 * A repository with the same id is already held.
 */
public class RepositoryIdCollisionException extends Exception {

    private static final long serialVersionUID = 1L;

    public RepositoryIdCollisionException(final String message) {
        super(message);
    }
}
