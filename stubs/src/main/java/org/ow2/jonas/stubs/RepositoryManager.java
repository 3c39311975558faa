// Stands in for the server's repository manager: repositories kept in memory, in the order added.
package org.ow2.jonas.stubs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ow2.util.plan.bindings.exceptions.InvalidRepositoryException;
import org.ow2.util.plan.bindings.repository.Repository;
import org.ow2.util.plan.repository.api.IRepositoryManager;
import org.ow2.util.plan.repository.api.RepositoryIdCollisionException;

/**
 * Holds repositories by id; an id is held once.
 */
public class RepositoryManager implements IRepositoryManager {

    private final Map<String, Repository> repositories = new LinkedHashMap<String, Repository>();

    public synchronized void addRepository(final Repository repository)
            throws RepositoryIdCollisionException, InvalidRepositoryException {
        String id = repository.getId();
        if (id == null || id.isEmpty() || repository.getType() == null) {
            throw new InvalidRepositoryException("No id or no type: " + repository);
        }
        try {
            new URL(repository.getUrl());
        } catch (MalformedURLException e) {
            throw new InvalidRepositoryException("Invalid URL: " + repository);
        }
        if (repositories.containsKey(id)) {
            throw new RepositoryIdCollisionException("Repository id already held: " + id);
        }
        repositories.put(id, repository);
    }

    public synchronized int getRepositoryCount() {
        return repositories.size();
    }

    public synchronized Iterator<Repository> iterator() {
        return repositories.values().iterator();
    }
}
