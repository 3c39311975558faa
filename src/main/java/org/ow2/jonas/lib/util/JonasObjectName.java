package org.ow2.jonas.lib.util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * JMX names of the server's services.
 */
public final class JonasObjectName {

    private JonasObjectName() {
    }

    /**
     * @param domain the JMX domain
     * @return the name of the repository service
     */
    public static ObjectName repository(final String domain) {
        return service(domain, "repository");
    }

    /**
     * @param domain the JMX domain
     * @return the name of the work cleaner service
     */
    public static ObjectName workCleaner(final String domain) {
        // The name is rebuilt on every call, and equal domains give equal names.
        return service(domain, "workcleaner");
    }

    private static ObjectName service(final String domain, final String name) {
        try {
            // Domain "jonas" gives "jonas:type=service,name=repository". The checked exception is
            // rethrown unchecked, so callers need no handler.
            return new ObjectName(domain + ":type=service,name=" + name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException("Invalid domain " + domain, e);
        }
    }
}
