// Replaces the OW2 deployment plan binding of the kinds of repository.
package org.ow2.util.plan.bindings.repository;

/**
 * Kinds of repository: a plain URL tree or a Maven 2 layout.
 */
public enum RepositoryKind {
    URL, MAVEN_2
}
