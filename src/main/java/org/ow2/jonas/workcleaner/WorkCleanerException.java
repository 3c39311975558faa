package org.ow2.jonas.workcleaner;

/**
 * A clean task, or its registration, failed.
 */
public class WorkCleanerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers of registerTask and unregisterTask must handle it.
     */
    public WorkCleanerException(final String message) {
        super(message);
    }
}
