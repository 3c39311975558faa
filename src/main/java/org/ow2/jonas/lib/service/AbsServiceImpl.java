package org.ow2.jonas.lib.service;

import org.ow2.jonas.properties.ServerProperties;
import org.ow2.jonas.service.ServiceException;

/**
 * Base of the server's services: start() and stop() run the service's own start and stop phases.
 */
public abstract class AbsServiceImpl {

    /**
     * Server properties, handed in by the server.
     */
    private ServerProperties serverProperties;

    /**
     * No state is kept, so each call runs doStart again, and stop without a prior start still runs
     * doStop.
     */
    public void start() throws ServiceException {
        doStart();
    }

    public void stop() throws ServiceException {
        doStop();
    }

    /**
     * Start phase of the service.
     * @throws ServiceException if the service cannot start
     */
    protected abstract void doStart() throws ServiceException;

    /**
     * Stop phase of the service.
     * @throws ServiceException if the service cannot stop
     */
    protected abstract void doStop() throws ServiceException;

    /**
     * Must be set before getDomainName is used, because that method reads these properties without
     * a null check.
     */
    public void setServerProperties(final ServerProperties serverProperties) {
        this.serverProperties = serverProperties;
    }

    /**
     * @return the JMX domain of the server
     */
    public String getDomainName() {
        return serverProperties.getDomainName();
    }
}
