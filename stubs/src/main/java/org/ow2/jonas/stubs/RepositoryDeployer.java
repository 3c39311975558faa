// Stands in for the server's repository deployer: a deployed file's repositories join the manager.
package org.ow2.jonas.stubs;

import java.io.File;

import org.ow2.util.plan.bindings.repository.Repository;
import org.ow2.util.plan.deployer.api.IRepositoryDeployer;
import org.ow2.util.plan.reader.repository.IRepositoryDataReader;
import org.ow2.util.plan.repository.api.IRepositoryManager;

/**
 * Deploys repository files, counting those whose repositories were all added.
 */
public class RepositoryDeployer implements IRepositoryDeployer {

    private final IRepositoryDataReader reader;

    private final IRepositoryManager manager;

    private int deployablesCount;

    public RepositoryDeployer(final IRepositoryDataReader reader, final IRepositoryManager manager) {
        this.reader = reader;
        this.manager = manager;
    }

    public synchronized void deploy(final File file) throws Exception {
        for (Repository repository : reader.readRepositories(file).getRepositories()) {
            manager.addRepository(repository);
        }
        deployablesCount++;
    }

    public synchronized int getDeployablesCount() {
        return deployablesCount;
    }
}
