package org.ow2.jonas.jmx;

import javax.management.JMException;
import javax.management.ObjectName;

/**
 * The server's JMX service.
 */
public interface JmxService {

    /**
     * Registers an object as an MBean.
     * @param mbean the object
     * @param name its name
     * @throws JMException if the registration fails
     */
    void registerModelMBean(Object mbean, ObjectName name) throws JMException;

    /**
     * @param name the name of the MBean to unregister
     * @throws JMException if the unregistration fails
     */
    void unregisterModelMBean(ObjectName name) throws JMException;
}
