// Stands in for the server's JMX service: objects registered on an MBeanServer through their *MBean interface.
package org.ow2.jonas.stubs;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.ow2.jonas.jmx.JmxService;

/**
 * JMX service over an MBeanServer.
 */
public class MBeanServerJmxService implements JmxService {

    private final MBeanServer mbeanServer;

    public MBeanServerJmxService(final MBeanServer mbeanServer) {
        this.mbeanServer = mbeanServer;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void registerModelMBean(final Object mbean, final ObjectName name) throws JMException {
        // Only the interfaces that the class declares itself are searched, and the first whose
        // name ends in MBean is used; JMX standard MBean introspection also looks for
        // ClassNameMBean through the superclasses.
        for (Class<?> type : mbean.getClass().getInterfaces()) {
            if (type.getName().endsWith("MBean")) {
                mbeanServer.registerMBean(new StandardMBean(mbean, (Class) type), name);
                return;
            }
        }
        throw new NotCompliantMBeanException("No MBean interface for " + mbean.getClass().getName());
    }

    public void unregisterModelMBean(final ObjectName name) throws JMException {
        mbeanServer.unregisterMBean(name);
    }
}
