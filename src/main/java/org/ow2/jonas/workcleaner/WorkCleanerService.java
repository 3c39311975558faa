package org.ow2.jonas.workcleaner;

/**
 * Runs the registered clean tasks periodically.
 */
public interface WorkCleanerService {

    /**
     * The implementation rejects a null task and ignores an equal duplicate.
     */
    void registerTask(CleanTask task) throws WorkCleanerException;

    void unregisterTask(CleanTask task) throws WorkCleanerException;

    /**
     * Runs every registered task now.
     */
    void executeTasks();
}
