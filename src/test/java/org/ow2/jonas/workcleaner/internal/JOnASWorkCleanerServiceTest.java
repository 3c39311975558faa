/*
 * Tests JOnASWorkCleanerService: task registration rules, the timer thread that start() launches
 * and stop() ends, and the period set directly or through JMX. Each run of the counting task
 * releases one semaphore permit. availablePermits therefore gives the number of runs so far, and
 * tryAcquire waits until enough runs have happened.
 */
package org.ow2.jonas.workcleaner.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;
import org.ow2.jonas.lib.util.JonasObjectName;
import org.ow2.jonas.stubs.MBeanServerJmxService;
import org.ow2.jonas.stubs.SimpleServerProperties;
import org.ow2.jonas.workcleaner.CleanTask;
import org.ow2.jonas.workcleaner.WorkCleanerException;

public class JOnASWorkCleanerServiceTest {

    private final MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();

    /**
     * Built from the same server name "test" that the constructor passes to the service, so it
     * names the MBean the service registers.
     */
    private final ObjectName name = JonasObjectName.workCleaner("test");

    private final JOnASWorkCleanerService service = new JOnASWorkCleanerService();

    /** A task that counts its runs. */
    private final Semaphore runs = new Semaphore(0);

    private final CleanTask task = () -> runs.release();

    public JOnASWorkCleanerServiceTest() {
        service.setJmxService(new MBeanServerJmxService(mbeanServer));
        service.setServerProperties(new SimpleServerProperties("test"));
    }

    @After
    public void tearDown() {
        // Stops only when the test left the service started; registrationRules never starts it.
        if (mbeanServer.isRegistered(name)) {
            service.stop();
        }
    }

    @Test
    public void startRunsTheTimerAndRegistersTheMBean() throws Exception {
        service.registerTask(task);
        service.start();
        assertTrue(service.readWorkCleanerTimer().isAlive());
        // 300 is the period the service starts with when no test sets one.
        assertEquals(300, mbeanServer.getAttribute(name, "Period"));
        mbeanServer.invoke(name, "executeTasks", null, null);
        // The assert runs right after invoke, so it expects executeTasks to have run the task
        // before returning.
        assertEquals(1, runs.availablePermits());
    }

    @Test
    public void timerRunsEachTaskEveryPeriodPastAFailingOne() throws Exception {
        // Registered first and always throws; with a 1 s period the test still expects the second
        // task to run twice within 5 s, so one failing task stops neither the others nor the
        // timer.
        service.registerTask(() -> {
            throw new WorkCleanerException("failing task");
        });
        service.registerTask(task);
        service.setPeriod(1);
        service.start();
        assertTrue(runs.tryAcquire(2, 5, TimeUnit.SECONDS));
    }

    @Test
    public void registrationRules() throws Exception {
        try {
            service.registerTask(null);
            fail("null registered");
        } catch (WorkCleanerException e) {
            // Unregistering null fails with the same message as registering it.
            assertEquals("Can not add a null entry", e.getMessage());
        }
        try {
            service.unregisterTask(null);
            fail("null unregistered");
        } catch (WorkCleanerException e) {
            assertEquals("Can not add a null entry", e.getMessage());
        }
        service.registerTask(task);
        // Registering the same task twice still runs it once, giving 1 permit.
        service.registerTask(task);
        service.executeTasks();
        assertEquals(1, runs.availablePermits());
        service.unregisterTask(task);
        service.executeTasks();
        // After unregistering, executeTasks no longer runs it, so the count stays at 1.
        assertEquals(1, runs.availablePermits());
    }

    @Test
    public void stopEndsTheTimerAndRestartRunsAtThePeriodLastSet() throws Exception {
        service.registerTask(task);
        service.start();
        mbeanServer.setAttribute(name, new Attribute("Period", 1));
        WorkCleanerTimer timer = service.readWorkCleanerTimer();
        service.stop();
        // Waits up to 1 s, since the thread may still be finishing when stop() returns.
        timer.join(1000);
        assertFalse(timer.isAlive());
        assertFalse(mbeanServer.isRegistered(name));
        // No permits: the timer did not run the task while it was briefly alive at the JMX-set
        // period.
        assertEquals(0, runs.availablePermits());
        service.setPeriod(1);
        service.start();
        assertTrue(runs.tryAcquire(1, 3, TimeUnit.SECONDS));
    }
}
