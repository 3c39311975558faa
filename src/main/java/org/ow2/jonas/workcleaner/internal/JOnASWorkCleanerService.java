package org.ow2.jonas.workcleaner.internal;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.ow2.jonas.jmx.JmxService;
import org.ow2.jonas.lib.service.AbsServiceImpl;
import org.ow2.jonas.lib.util.JonasObjectName;
import org.ow2.jonas.service.ServiceException;
import org.ow2.jonas.workcleaner.CleanTask;
import org.ow2.jonas.workcleaner.WorkCleanerException;
import org.ow2.jonas.workcleaner.WorkCleanerService;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Service that runs registered CleanTasks periodically through a WorkCleanerTimer. Each field and
 * public method can be routed through the InstanceManager, depending on the flags set in
 * _setInstanceManager.
 */
public class JOnASWorkCleanerService extends AbsServiceImpl implements WorkCleanerService, WorkCleanerServiceMBean, Pojo {
    private InstanceManager instanceManager;

    private boolean loggerManaged;

    /**
     * When the logger field is managed, its value lives in the InstanceManager, so every access
     * must go through readLogger/writeLogger. Reading the raw field would bypass it.
     */
    Log readLogger() {
        if (!loggerManaged) {
            return logger;
        }
        return (Log) instanceManager.onGet(this, "logger");
    }

    void writeLogger(Log arg) {
        if (!loggerManaged) {
            logger = arg;
        } else {
            instanceManager.onSet(this, "logger", arg);
        }
    }

    /**
     * The Logger we will be using to emit log messages
     */
    private Log logger;

    private boolean periodManaged;

    /**
     * The period is stored boxed in the InstanceManager when managed, so it is unboxed here. It is
     * in seconds.
     */
    int readPeriod() {
        if (!periodManaged) {
            return period;
        }
        return ((Integer) instanceManager.onGet(this, "period")).intValue();
    }

    void writePeriod(int arg) {
        if (!periodManaged) {
            period = arg;
        } else {
            instanceManager.onSet(this, "period", new Integer(arg));
        }
    }

    /**
     * Default Period of execution tasks
     */
    private static final int DEFAULT_CLEAN_PERIOD = 300; // 5 minutes

    /**
     * Frequency in second of execution tasks
     */
    private int period;

    private boolean jmxServiceManaged;

    JmxService readJmxService() {
        if (!jmxServiceManaged) {
            return jmxService;
        }
        return (JmxService) instanceManager.onGet(this, "jmxService");
    }

    void writeJmxService(JmxService arg) {
        if (!jmxServiceManaged) {
            jmxService = arg;
        } else {
            instanceManager.onSet(this, "jmxService", arg);
        }
    }

    /**
     * Reference to the JMX service.
     */
    private JmxService jmxService;

    private boolean taskListManaged;

    /**
     * Returns the raw List because the InstanceManager holds it untyped. Callers cast it back to
     * List<CleanTask>.
     */
    List readTaskList() {
        if (!taskListManaged) {
            return taskList;
        }
        return (List) instanceManager.onGet(this, "taskList");
    }

    void writeTaskList(List arg) {
        if (!taskListManaged) {
            taskList = arg;
        } else {
            instanceManager.onSet(this, "taskList", arg);
        }
    }

    /**
     * The list of Tasks actually registered
     */
    private List<CleanTask> taskList;

    private boolean workCleanerTimerManaged;

    WorkCleanerTimer readWorkCleanerTimer() {
        if (!workCleanerTimerManaged) {
            return workCleanerTimer;
        }
        return (WorkCleanerTimer) instanceManager.onGet(this, "workCleanerTimer");
    }

    void writeWorkCleanerTimer(WorkCleanerTimer arg) {
        if (!workCleanerTimerManaged) {
            workCleanerTimer = arg;
        } else {
            instanceManager.onSet(this, "workCleanerTimer", arg);
        }
    }

    /**
     * Timer task for the WorkCleaner, used to cyclically call the
     * cleaning function to execute the Clean Tasks according to the
     * minimun defined period.
     */
    private WorkCleanerTimer workCleanerTimer;

    /**
     * No InstanceManager is given, so every flag stays false and all state stays in the plain
     * fields. getComponentInstance then returns null.
     */
    public JOnASWorkCleanerService() {
        this(null);
    }

    private JOnASWorkCleanerService(InstanceManager im) {
        // This must run before any write so the managed flags are already set. Otherwise the
        // initial values would go into the plain fields instead of the InstanceManager.
        _setInstanceManager(im);
        writeLogger(LogFactory.getLog(JOnASWorkCleanerService.class));
        // Defaults to 300 seconds until setPeriod is called.
        writePeriod(DEFAULT_CLEAN_PERIOD);
        writeTaskList(null);
        writeWorkCleanerTimer(null);
        // The final initial state is an empty task list and a timer that is not yet started.
        writeTaskList(new LinkedList<CleanTask>());
        writeWorkCleanerTimer(new WorkCleanerTimer());
    }

    // Intercepted methods

    private boolean getPeriodIntercepted;

    /**
     * Retrieves the period of execution task
     * @return period of execution task
     */
    public int getPeriod() {
        // Without interception this calls the implementation directly. With interception, onEntry
        // and onExit wrap the call, and any throwable goes to onError and is then rethrown
        // unchanged.
        if (!getPeriodIntercepted) {
            return this.getPeriodImpl();
        }
        try {
            // The method ids passed to the InstanceManager must match the strings checked in
            // _setInstanceManager, or the hooks never fire.
            instanceManager.onEntry(this, "getPeriod", new Object[] {
                });
            int result = this.getPeriodImpl();
            instanceManager.onExit(this, "getPeriod", new Integer(result));
            return result;
        } catch (Throwable e) {
            instanceManager.onError(this, "getPeriod", e);
            throw e;
        }
    }

    /**
     * Retrieves the period of execution task
     * @return period of execution task
     */
    private int getPeriodImpl() {
        return readPeriod();
    }

    private boolean setPeriodIntIntercepted;

    /**
     * Allows to set the frequency in second of execution task
     * @param period Execution task period
     */
    public void setPeriod(int period) {
        if (!setPeriodIntIntercepted) {
            this.setPeriodImpl(period);
            return;
        }
        try {
            instanceManager.onEntry(this, "setPeriod$int", new Object[] {
                new Integer(period)
                });
            this.setPeriodImpl(period);
            instanceManager.onExit(this, "setPeriod$int", null);
        } catch (Throwable e) {
            instanceManager.onError(this, "setPeriod$int", e);
            throw e;
        }
    }

    /**
     * Allows to set the frequency in second of execution task
     * @param period Execution task period
     */
    private void setPeriodImpl(int period) {
        // The new period is stored here and also pushed to the timer, if any, so the running loop
        // uses it on its next cycle. A stopped service has no timer: doStart hands the period on.
        writePeriod(period);
        if (readWorkCleanerTimer() != null) {
            readWorkCleanerTimer().setPeriod(period);
        }
    }

    private boolean doStartIntercepted;

    /**
     * Start Phase
     * @throws ServiceException Service Exception
     */
    protected void doStart() throws ServiceException {
        if (!doStartIntercepted) {
            this.doStartImpl();
            return;
        }
        try {
            instanceManager.onEntry(this, "doStart", new Object[] {
                });
            this.doStartImpl();
            instanceManager.onExit(this, "doStart", null);
        } catch (Throwable e) {
            instanceManager.onError(this, "doStart", e);
            throw e;
        }
    }

    /**
     * Start Phase
     * @throws ServiceException Service Exception
     */
    private void doStartImpl() throws ServiceException {
        // doStop discards the timer, so a restart after a stop needs a new timer instance.
        if (readWorkCleanerTimer() == null) {
            writeWorkCleanerTimer(new WorkCleanerTimer());
        }
        // set the workCleanerService
        readWorkCleanerTimer().setWorkCleanerService(this);
        readWorkCleanerTimer().setPriority(Thread.MIN_PRIORITY);

        // The timer starts before the MBean is registered. A registration failure is only logged,
        // so the service still starts.
        readWorkCleanerTimer().start();
        registerWorkCleanerMBean(this, getDomainName());
        readLogger().info("WorkCleaner Service started.");
    }

    private boolean doStopIntercepted;

    /**
     * Stop Phase
     * @exception ServiceException Service Exception
     */
    protected void doStop() throws ServiceException {
        if (!doStopIntercepted) {
            this.doStopImpl();
            return;
        }
        try {
            instanceManager.onEntry(this, "doStop", new Object[] {
                });
            this.doStopImpl();
            instanceManager.onExit(this, "doStop", null);
        } catch (Throwable e) {
            instanceManager.onError(this, "doStop", e);
            throw e;
        }
    }

    /**
     * Stop Phase
     * @exception ServiceException Service Exception
     */
    private void doStopImpl() throws ServiceException {
        // remove timer
        readWorkCleanerTimer().setStarted(false);
        // setStarted(false) tells the timer to end. The reference is then dropped so the next
        // doStart builds a new timer.
        writeWorkCleanerTimer(null);

        // The MBean is unregistered only when a JMX service has been set.
        if (readJmxService() != null) {
            unregisterWorkCleanerMBean(getDomainName());
        }
        readLogger().info("WorkCleaner Service stopped.");
    }

    private boolean registerTaskIntercepted;

    /**
     * Add the given Task provided as parameter to the list of Task.
     * This task will be executed (or ran) for the next process.
     * @param task the task
     * @exception WorkCleanerException WorkCleaner Exception
     */
    public synchronized void registerTask(CleanTask task) throws WorkCleanerException {
        // registerTask, unregisterTask and executeTasks all synchronize on this instance. The task
        // list is therefore never changed while executeTasks iterates over it.
        if (!registerTaskIntercepted) {
            this.registerTaskImpl(task);
            return;
        }
        try {
            instanceManager.onEntry(this, "registerTask$org_ow2_jonas_workcleaner_CleanTask", new Object[] {
                task
                });
            this.registerTaskImpl(task);
            instanceManager.onExit(this, "registerTask$org_ow2_jonas_workcleaner_CleanTask", null);
        } catch (Throwable e) {
            instanceManager.onError(this, "registerTask$org_ow2_jonas_workcleaner_CleanTask", e);
            throw e;
        }
    }

    /**
     * Add the given Task provided as parameter to the list of Task.
     * This task will be executed (or ran) for the next process.
     * @param task the task
     * @exception WorkCleanerException WorkCleaner Exception
     */
    private void registerTaskImpl(CleanTask task) throws WorkCleanerException {
        // This is logged before validation, so rejected null tasks also show up in the debug log.
        readLogger().debug("Register task {0}", task);
        if (readTaskList() == null) {
            throw new WorkCleanerException("Can not add an entry, the vector is null");
        }

        if (task == null) {
            throw new WorkCleanerException("Can not add a null entry");
        }

        // Duplicates are detected with equals, and a task already in the list is silently ignored,
        // so each task runs at most once per cycle.
        if (readTaskList().contains(task) == false) {
            readTaskList().add(task);
        }
    }

    private boolean unregisterTaskIntercepted;

    /**
     * Unregister the given task provided as parameter.
     * @param task the task to remove.
     * @exception WorkCleanerException WorkCleaner Exception
     */
    public synchronized void unregisterTask(CleanTask task) throws WorkCleanerException {
        if (!unregisterTaskIntercepted) {
            this.unregisterTaskImpl(task);
            return;
        }
        try {
            instanceManager.onEntry(this, "unregisterTask$org_ow2_jonas_workcleaner_CleanTask", new Object[] {
                task
                });
            this.unregisterTaskImpl(task);
            instanceManager.onExit(this, "unregisterTask$org_ow2_jonas_workcleaner_CleanTask", null);
        } catch (Throwable e) {
            instanceManager.onError(this, "unregisterTask$org_ow2_jonas_workcleaner_CleanTask", e);
            throw e;
        }
    }

    /**
     * Unregister the given task provided as parameter.
     * @param task the task to remove.
     * @exception WorkCleanerException WorkCleaner Exception
     */
    private void unregisterTaskImpl(CleanTask task) throws WorkCleanerException {
        readLogger().debug("Unregister task {0}", task);
        if (readTaskList() == null) {
            throw new WorkCleanerException("Can not unregister an entry, the vector is null");
        }

        if (task == null) {
            throw new WorkCleanerException("Can not add a null entry");
        }

        // Removing a task that was never registered is a no-op, not an error.
        if (readTaskList().contains(task)) {
            readTaskList().remove(task);
        }
    }

    private boolean executeTasksIntercepted;

    /**
     * This method will execute (or run) all the Task
     * that have previously been registered.
     */
    public synchronized void executeTasks() {
        if (!executeTasksIntercepted) {
            this.executeTasksImpl();
            return;
        }
        try {
            instanceManager.onEntry(this, "executeTasks", new Object[] {
                });
            this.executeTasksImpl();
            instanceManager.onExit(this, "executeTasks", null);
        } catch (Throwable e) {
            instanceManager.onError(this, "executeTasks", e);
            throw e;
        }
    }

    /**
     * This method will execute (or run) all the Task
     * that have previously been registered.
     */
    private void executeTasksImpl() {
        readLogger().debug("Execute tasks");
        // Tasks run in registration order on the calling thread.
        for (CleanTask cleanTask : (List<CleanTask>) readTaskList()) {
            try {
                // A WorkCleanerException only prints its trace, and the loop goes on to the next
                // task. Any other exception leaves this method and skips the remaining tasks for
                // this cycle.
                cleanTask.execute();
            } catch (WorkCleanerException wce) {
                wce.printStackTrace();
            }
        }
    }

    // JMX methods

    private boolean registerWorkCleanerMBeanIntercepted;

    /**
     * Register WorkCleaner MBean
     * @param obj WorkCleaner service
     * @param domain Domain name
     */
    private void registerWorkCleanerMBean(Object obj, String domain) {
        if (!registerWorkCleanerMBeanIntercepted) {
            this.registerWorkCleanerMBeanImpl(obj, domain);
            return;
        }
        try {
            instanceManager.onEntry(this, "registerWorkCleanerMBean$java_lang_Object$java_lang_String", new Object[] {
                obj,
                domain
                });
            this.registerWorkCleanerMBeanImpl(obj, domain);
            instanceManager.onExit(this, "registerWorkCleanerMBean$java_lang_Object$java_lang_String", null);
        } catch (Throwable e) {
            instanceManager.onError(this, "registerWorkCleanerMBean$java_lang_Object$java_lang_String", e);
            throw e;
        }
    }

    /**
     * Register WorkCleaner MBean
     * @param obj WorkCleaner service
     * @param domain Domain name
     */
    private void registerWorkCleanerMBeanImpl(Object obj, String domain) {
        // The same ObjectName is built from the domain here and when unregistering, so both refer
        // to the same MBean.
        ObjectName on = JonasObjectName.workCleaner(domain);
        try {
            // Any failure here, including having no JMX service set, is caught and logged as a
            // warning.
            readJmxService().registerModelMBean(obj, on);
        } catch (Exception e) {
            readLogger().warn("Could not register WorkCleaner MBean", e);
        }
    }

    private boolean unregisterWorkCleanerMBeanIntercepted;

    /**
     * Unregister WorkCleaner MBean
     * @param domain Domain name
     */
    private void unregisterWorkCleanerMBean(String domain) {
        if (!unregisterWorkCleanerMBeanIntercepted) {
            this.unregisterWorkCleanerMBeanImpl(domain);
            return;
        }
        try {
            instanceManager.onEntry(this, "unregisterWorkCleanerMBean$java_lang_String", new Object[] {
                domain
                });
            this.unregisterWorkCleanerMBeanImpl(domain);
            instanceManager.onExit(this, "unregisterWorkCleanerMBean$java_lang_String", null);
        } catch (Throwable e) {
            instanceManager.onError(this, "unregisterWorkCleanerMBean$java_lang_String", e);
            throw e;
        }
    }

    /**
     * Unregister WorkCleaner MBean
     * @param domain Domain name
     */
    private void unregisterWorkCleanerMBeanImpl(String domain) {
        ObjectName on = JonasObjectName.workCleaner(domain);
        try {
            // Failures are only logged, so doStop always finishes.
            readJmxService().unregisterModelMBean(on);
        } catch (Exception e) {
            readLogger().warn("Could not unregister WorkCleaner MBean", e);
        }
    }

    private boolean setJmxServiceIntercepted;

    /**
     * Set the jmx service.
     * @param jmxService The JMX service
     */
    public void setJmxService(JmxService jmxService) {
        if (!setJmxServiceIntercepted) {
            this.setJmxServiceImpl(jmxService);
            return;
        }
        try {
            instanceManager.onEntry(this, "setJmxService$org_ow2_jonas_jmx_JmxService", new Object[] {
                jmxService
                });
            this.setJmxServiceImpl(jmxService);
            instanceManager.onExit(this, "setJmxService$org_ow2_jonas_jmx_JmxService", null);
        } catch (Throwable e) {
            instanceManager.onError(this, "setJmxService$org_ow2_jonas_jmx_JmxService", e);
            throw e;
        }
    }

    /**
     * Set the jmx service.
     * @param jmxService The JMX service
     */
    private void setJmxServiceImpl(JmxService jmxService) {
        writeJmxService(jmxService);
    }

    /**
     * A null manager leaves every flag false, so all fields and methods behave as plain Java.
     */
    private void _setInstanceManager(InstanceManager im) {
        if (im == null) {
            return;
        }
        instanceManager = im;
        // The field names checked here must match the names used in the read and write accessors.
        // A field not listed keeps its value in the plain field.
        Set registredFields = instanceManager.getRegistredFields();
        if (registredFields != null) {
            if (registredFields.contains("period")) {
                periodManaged = true;
            }
            if (registredFields.contains("taskList")) {
                taskListManaged = true;
            }
            if (registredFields.contains("workCleanerTimer")) {
                workCleanerTimerManaged = true;
            }
            if (registredFields.contains("logger")) {
                loggerManaged = true;
            }
            if (registredFields.contains("jmxService")) {
                jmxServiceManaged = true;
            }
        }
        // Method ids combine the method name with its parameter types, joined by $. They must
        // match the ids passed to onEntry, onExit and onError.
        Set registredMethods = instanceManager.getRegistredMethods();
        if (registredMethods != null) {
            if (registredMethods.contains("getPeriod")) {
                getPeriodIntercepted = true;
            }
            if (registredMethods.contains("setPeriod$int")) {
                setPeriodIntIntercepted = true;
            }
            if (registredMethods.contains("doStart")) {
                doStartIntercepted = true;
            }
            if (registredMethods.contains("doStop")) {
                doStopIntercepted = true;
            }
            if (registredMethods.contains("registerTask$org_ow2_jonas_workcleaner_CleanTask")) {
                registerTaskIntercepted = true;
            }
            if (registredMethods.contains("unregisterTask$org_ow2_jonas_workcleaner_CleanTask")) {
                unregisterTaskIntercepted = true;
            }
            if (registredMethods.contains("executeTasks")) {
                executeTasksIntercepted = true;
            }
            if (registredMethods.contains("registerWorkCleanerMBean$java_lang_Object$java_lang_String")) {
                registerWorkCleanerMBeanIntercepted = true;
            }
            if (registredMethods.contains("unregisterWorkCleanerMBean$java_lang_String")) {
                unregisterWorkCleanerMBeanIntercepted = true;
            }
            if (registredMethods.contains("setJmxService$org_ow2_jonas_jmx_JmxService")) {
                setJmxServiceIntercepted = true;
            }
        }

    }

    /**
     * Returns null when the instance was built with the public constructor.
     */
    public ComponentInstance getComponentInstance() {
        return instanceManager;
    }

}
