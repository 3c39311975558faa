package org.ow2.jonas.ws.jaxws;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.servlet.ServletContext;

import org.ow2.util.ee.metadata.common.api.struct.IJaxwsWebServiceRef;
import org.ow2.util.ee.metadata.war.api.IWarClassMetadata;

/**
 * The JAX-WS service: web service references for the naming contexts, and POJO endpoints of web
 * archives.
 */
public interface IJAXWSService {

    /**
     * @param serviceRef the web service reference
     * @return the Reference to bind in a naming context
     * @throws NamingException if the Reference cannot be built
     */
    Reference createNamingReference(IJaxwsWebServiceRef serviceRef) throws NamingException;

    /**
     * Creates, without starting it, the endpoint of a web service class of a web archive.
     * @param metadata the class metadata
     * @param loader the class loader of the archive
     * @param servletContext the servlet context of the archive
     * @return the endpoint
     * @throws WSException if the endpoint cannot be created
     */
    IWebServiceEndpoint createPOJOWebServiceEndpoint(IWarClassMetadata metadata, ClassLoader loader,
            ServletContext servletContext) throws WSException;

    /**
     * Starts the endpoints created for the archive and publishes their WSDL.
     * @param servletContext the servlet context of the archive
     */
    void finalizePOJODeployment(ServletContext servletContext);

    /**
     * Stops the endpoints of the archive.
     * @param servletContext the servlet context of the archive
     */
    void undeployPOJOEndpoints(ServletContext servletContext);
}
