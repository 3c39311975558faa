// Replaces the OW2 deployment plan binding of an extended repository.
package org.ow2.util.plan.bindings.repository;

/**
 * The repository that the server adds itself.
 */
public class ExtendedRepository extends Repository {
}
