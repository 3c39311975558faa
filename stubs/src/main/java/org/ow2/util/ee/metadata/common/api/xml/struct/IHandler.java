// Replaces the OW2 metadata of one handler of a deployment descriptor.
package org.ow2.util.ee.metadata.common.api.xml.struct;

/**
 * One handler of a chain.
 */
public interface IHandler {

    /**
     * @return the class name of the JAX-WS handler
     */
    String getHandlerClass();
}
