package org.ow2.jonas.services.bootstrap.repository;

import java.util.List;

/**
 * Management interface of the repository bootstrap service.
 */
public interface JOnASRepositoriesMBean {

    /**
     * @return the number of repositories held by the repository manager
     */
    Integer getRepositoriesNumber();

    /**
     * @return a description of each repository
     */
    List<String> getRepositoriesDescriptions();

    /**
     * @return the URL of each URL repository, except the root internal one
     */
    List<String> getURLRepositories();

    /**
     * @return the number of deployed repository files
     */
    Integer getRepositoryDeployablesCount();
}
