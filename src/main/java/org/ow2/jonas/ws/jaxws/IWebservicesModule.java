package org.ow2.jonas.ws.jaxws;

import java.util.Collection;

/**
 * The web services containers of an archive.
 * @param <C> the type of container
 */
public interface IWebservicesModule<C extends IWebservicesContainer> {

    /**
     * @param name a container name
     * @return the container of that name, null if there is none
     */
    C findContainer(String name);

    /**
     * Adds a container, which is then found by its name.
     */
    void addContainer(C container);

    Collection<C> getContainers();

    /**
     * Starts every container of the archive; stop stops them.
     */
    void start();

    void stop();
}
