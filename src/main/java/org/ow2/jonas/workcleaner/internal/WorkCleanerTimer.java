package org.ow2.jonas.workcleaner.internal;

import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Daemon thread that, while started, waits the period and then runs the service's tasks.
 */
public class WorkCleanerTimer extends Thread {

    private static Log logger = LogFactory.getLog(WorkCleanerTimer.class);

    private JOnASWorkCleanerService workCleanerService;

    /**
     * Period in seconds, read at the beginning of each cycle.
     */
    private int period;

    /**
     * True from construction, so the loop runs as soon as the thread starts. Only
     * setStarted(false) or an interrupt ends it.
     */
    private boolean started = true;

    public WorkCleanerTimer() {
        super("WorkCleanerTimer");
        setDaemon(true);
    }

    /**
     * @param workCleanerService the service whose tasks are run; its current period is taken
     */
    public synchronized void setWorkCleanerService(final JOnASWorkCleanerService workCleanerService) {
        this.workCleanerService = workCleanerService;
        this.period = workCleanerService.getPeriod();
    }

    /**
     * @param period the period in seconds, used from the next cycle on
     */
    public synchronized void setPeriod(final int period) {
        this.period = period;
    }

    /**
     * @param started false ends the thread at once
     */
    public synchronized void setStarted(final boolean started) {
        this.started = started;
        notifyAll();
    }

    @Override
    public void run() {
        while (waitPeriod()) {
            try {
                // Runs without holding this timer's lock, so the setters are not blocked while
                // tasks run.
                workCleanerService.executeTasks();
            } catch (RuntimeException e) {
                logger.error("Clean tasks failed", e);
            }
        }
    }

    /**
     * Waits one period, or until the timer is no longer started.
     * @return whether the timer is still started
     */
    private synchronized boolean waitPeriod() {
        // The deadline is fixed at cycle start, so a period of 30 gives now + 30000 ms. A period
        // of 0 or less skips the wait.
        long end = System.currentTimeMillis() + period * 1000L;
        long left;
        while (started && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return started;
    }
}
