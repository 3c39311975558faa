// Replaces the OW2 repository manager interface.
package org.ow2.util.plan.repository.api;

import org.ow2.util.plan.bindings.exceptions.InvalidRepositoryException;
import org.ow2.util.plan.bindings.repository.Repository;

/**
 * Holds the repositories, in the order they were added.
 */
public interface IRepositoryManager extends Iterable<Repository> {

    void addRepository(Repository repository) throws RepositoryIdCollisionException, InvalidRepositoryException;

    int getRepositoryCount();
}
