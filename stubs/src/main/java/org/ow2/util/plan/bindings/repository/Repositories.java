// Replaces the OW2 deployment plan binding of a list of repositories.
package org.ow2.util.plan.bindings.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The repositories of one repository file, in file order.
 */
public class Repositories {

    private final List<Repository> repositories = new ArrayList<Repository>();

    public List<Repository> getRepositories() {
        return repositories;
    }
}
