// Stands in for the server's properties: only the JMX domain name, given at creation.
package org.ow2.jonas.stubs;

import org.ow2.jonas.properties.ServerProperties;

/**
 * Server properties holding the domain name they are created with.
 */
public class SimpleServerProperties implements ServerProperties {

    private final String domainName;

    public SimpleServerProperties(final String domainName) {
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }
}
