// Replaces the OW2 reader interface of repository files.
package org.ow2.util.plan.reader.repository;

import java.io.File;

import org.ow2.util.plan.bindings.repository.Repositories;

/**
 * Reads the repositories that a file describes.
 */
public interface IRepositoryDataReader {

    Repositories readRepositories(File file) throws Exception;
}
