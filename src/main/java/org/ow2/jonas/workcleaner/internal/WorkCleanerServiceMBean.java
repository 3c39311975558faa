package org.ow2.jonas.workcleaner.internal;

/**
 * Management interface of the work cleaner service.
 */
public interface WorkCleanerServiceMBean {

    /**
     * @return the period of the clean tasks, in seconds
     */
    int getPeriod();

    /**
     * @param period the period of the clean tasks, in seconds
     */
    void setPeriod(int period);

    /**
     * Runs every registered task now.
     */
    void executeTasks();
}
