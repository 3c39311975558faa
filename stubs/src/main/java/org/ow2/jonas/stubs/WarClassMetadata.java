// Stands in for the server's annotation scanner: the metadata of a web archive class, from its @WebService annotation.
package org.ow2.jonas.stubs;

import javax.jws.WebService;

import org.ow2.util.ee.metadata.common.api.xml.struct.IHandlerChains;
import org.ow2.util.ee.metadata.war.api.IWarClassMetadata;
import org.ow2.util.ee.metadata.war.api.JClass;
import org.ow2.util.ee.metadata.ws.api.struct.IWebServiceMarker;

/**
 * Metadata of a class of a web archive, with the web service values of its annotation; handler
 * chains come from a deployment descriptor.
 */
public class WarClassMetadata implements IWarClassMetadata, IWebServiceMarker {

    private final JClass jClass;

    private WebService webService;

    private IHandlerChains handlerChains;

    /**
     * @param className the class name
     * @param loader the class loader of the archive; a class it lacks has no web service values
     */
    public WarClassMetadata(final String className, final ClassLoader loader) {
        this.jClass = new JClass(className.replace('.', '/'));
        try {
            this.webService = loader.loadClass(className).getAnnotation(WebService.class);
        } catch (ClassNotFoundException e) {
            // Not in the archive: the deployment reports it when it loads the class.
        }
    }

    public JClass getJClass() {
        return jClass;
    }

    public IWebServiceMarker getWebServiceMarker() {
        return this;
    }

    public String getServiceName() {
        return webService == null ? null : webService.serviceName();
    }

    public String getPortName() {
        return webService == null ? null : webService.portName();
    }

    public String getWsdlLocation() {
        return webService == null ? null : webService.wsdlLocation();
    }

    public IHandlerChains getHandlerChains() {
        return handlerChains;
    }

    public void setHandlerChains(final IHandlerChains handlerChains) {
        this.handlerChains = handlerChains;
    }
}
