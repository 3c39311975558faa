package org.ow2.jonas.workcleaner;

/**
 * A task that the work cleaner service runs every period.
 */
public interface CleanTask {

    /**
     * Cleans.
     * @throws WorkCleanerException if the cleaning fails
     */
    void execute() throws WorkCleanerException;
}
