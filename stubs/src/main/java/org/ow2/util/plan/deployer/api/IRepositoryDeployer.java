// Replaces the OW2 deployer interface of repository files.
package org.ow2.util.plan.deployer.api;

/**
 * Deploys repository files.
 */
public interface IRepositoryDeployer {

    /**
     * @return the number of files deployed
     */
    int getDeployablesCount();
}
