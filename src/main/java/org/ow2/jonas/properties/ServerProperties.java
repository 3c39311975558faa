package org.ow2.jonas.properties;

/**
 * Properties of the running server.
 */
public interface ServerProperties {

    /**
     * @return the JMX domain of the server
     */
    String getDomainName();
}
