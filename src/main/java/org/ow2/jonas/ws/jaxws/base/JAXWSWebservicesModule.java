package org.ow2.jonas.ws.jaxws.base;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ow2.jonas.ws.jaxws.IWebservicesContainer;
import org.ow2.jonas.ws.jaxws.IWebservicesModule;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * The containers of an archive, by name; a null name is a valid key.
 * @param <C> the type of container
 */
public class JAXWSWebservicesModule<C extends IWebservicesContainer> implements IWebservicesModule<C> {

    private static Log logger = LogFactory.getLog(JAXWSWebservicesModule.class);

    /**
     * Name of the module, the unique name of its archive.
     */
    private final String name;

    /**
     * The LinkedHashMap keeps add order for start and stop. It also accepts the null name of
     * containers that have no WSDL location.
     */
    private final Map<String, C> containers = new LinkedHashMap<String, C>();

    public JAXWSWebservicesModule(final String name) {
        this.name = name;
    }

    public C findContainer(final String containerName) {
        return containers.get(containerName);
    }

    public void addContainer(final C container) {
        // A container with a name already held replaces the old one. The replaced container is
        // then neither started nor stopped by this module.
        containers.put(container.getName(), container);
    }

    public Collection<C> getContainers() {
        // This is a live view of the map, not a copy.
        return containers.values();
    }

    public void start() {
        logger.debug("Starting the web services of ''{0}''", name);
        for (C container : containers.values()) {
            container.start();
        }
    }

    public void stop() {
        logger.debug("Stopping the web services of ''{0}''", name);
        for (C container : containers.values()) {
            container.stop();
        }
    }
}
