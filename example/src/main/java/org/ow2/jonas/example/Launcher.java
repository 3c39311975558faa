/*
 * Boots a small server on its own: it builds the repository, work cleaner and CXF web services,
 * gives each the shared server properties and the platform MBean server, deploys the XML
 * repository files found under the base, and then starts the three services. With arguments, it
 * builds a servlet context on the given archive directory, creates a POJO endpoint for each named
 * class loaded from its WEB-INF/classes, and finalizes them as one group. It then blocks on
 * standard input and shuts everything down in reverse start order.
 */
package org.ow2.jonas.example;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.servlet.ServletContext;

import org.eclipse.jetty.servlet.ServletContextHandler;

import org.ow2.jonas.lib.bootstrap.JProp;
import org.ow2.jonas.properties.ServerProperties;
import org.ow2.jonas.services.bootstrap.repository.JOnASRepositories;
import org.ow2.jonas.stubs.EventService;
import org.ow2.jonas.stubs.FileWSDLPublisherManager;
import org.ow2.jonas.stubs.MBeanServerJmxService;
import org.ow2.jonas.stubs.MemoryConfigurationAdmin;
import org.ow2.jonas.stubs.RepositoryDataReader;
import org.ow2.jonas.stubs.RepositoryDeployer;
import org.ow2.jonas.stubs.RepositoryManager;
import org.ow2.jonas.stubs.SimpleServerProperties;
import org.ow2.jonas.stubs.WarClassMetadata;
import org.ow2.jonas.workcleaner.internal.JOnASWorkCleanerService;
import org.ow2.jonas.ws.cxf.CXFService;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Plays the server's part: creates the services, hands them their collaborators, starts them,
 * and stops them on Enter or at the end of the input. The server root is -Djonas.root, its base
 * -Djonas.base (the root when not set). The arguments, if any, name a web archive directory and the
 * web service classes of its WEB-INF/classes, deployed as POJO endpoints.
 */
public final class Launcher {

    private static Log logger = LogFactory.getLog(Launcher.class);

    private Launcher() {
    }

    public static void main(final String[] args) throws Exception {
        // Checked first because JProp derives the base, and so the deploy and wsdl directories,
        // from jonas.root when jonas.base is unset.
        if (System.getProperty("jonas.root") == null) {
            throw new IllegalArgumentException("Give the server root as -Djonas.root=DIR");
        }
        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        // The JMX domain falls back to jonas when -Ddomain.name is absent, and all three services
        // share this one properties object.
        ServerProperties serverProperties = new SimpleServerProperties(System.getProperty("domain.name", "jonas"));

        RepositoryManager repositoryManager = new RepositoryManager();
        RepositoryDataReader repositoryReader = new RepositoryDataReader();
        // The deployer shares the reader and manager that are handed to the repositories service
        // below.
        RepositoryDeployer repositoryDeployer = new RepositoryDeployer(repositoryReader, repositoryManager);
        JOnASRepositories repositories = new JOnASRepositories();
        repositories.setServerProperties(serverProperties);
        repositories.setRepositoryManager(repositoryManager);
        repositories.setRepositoryReader(repositoryReader);
        repositories.setRepositoryDeployer(repositoryDeployer);
        repositories.setConfigurationAdmin(new MemoryConfigurationAdmin());
        repositories.setMBeanServer(mbeanServer);

        JOnASWorkCleanerService workCleaner = new JOnASWorkCleanerService();
        workCleaner.setJmxService(new MBeanServerJmxService(mbeanServer));
        workCleaner.setServerProperties(serverProperties);

        CXFService cxf = new CXFService();
        cxf.setServerProperties(serverProperties);
        cxf.setWSDLPublisherManager(new FileWSDLPublisherManager(new File(JProp.getJonasBase(), "wsdl")));
        EventService eventService = new EventService();
        cxf.bindEventService(eventService);

        // Only names ending in .xml are taken; listFiles gives null when the deploy directory is
        // missing or cannot be read, and then deployment is skipped.
        File[] deployables = new File(JProp.getJonasBase(), "deploy").listFiles((dir, name) -> name.endsWith(".xml"));
        if (deployables != null) {
            // Sorting by path makes the deployment order predictable, for example a.xml before
            // b.xml.
            Arrays.sort(deployables);
            for (File deployable : deployables) {
                try {
                    repositoryDeployer.deploy(deployable);
                } catch (Exception e) {
                    logger.error("Cannot deploy ''{0}''", deployable, e);
                }
            }
        }

        // Deployment runs before these start calls, and the services are stopped below in the
        // opposite order.
        repositories.start();
        workCleaner.start();
        cxf.start();

        ServletContext servletContext = null;
        if (args.length > 0) {
            ServletContextHandler archive = new ServletContextHandler();
            archive.setResourceBase(args[0]);
            servletContext = archive.getServletContext();
            // toURI ends the URL with a slash when the directory exists, which URLClassLoader
            // needs in order to read it as a class directory; the parent loader supplies the
            // service libraries.
            URL classes = new File(args[0], "WEB-INF/classes").toURI().toURL();
            ClassLoader loader = new URLClassLoader(new URL[] {classes}, Launcher.class.getClassLoader());
            // Every argument after the first is a class name: with args {dir, a.B} one endpoint is
            // created, and with only dir none is created.
            for (String className : Arrays.copyOfRange(args, 1, args.length)) {
                try {
                    cxf.createPOJOWebServiceEndpoint(new WarClassMetadata(className, loader), loader, servletContext);
                } catch (Exception e) {
                    logger.error("Cannot deploy the web service ''{0}''", className, e);
                }
            }
            // Called once, after all the creations, so that the endpoints of this context are
            // started and their WSDL published together.
            cxf.finalizePOJODeployment(servletContext);
        }
        logger.info("Started in domain {0}; press Enter to stop", serverProperties.getDomainName());

        // Returns on Enter, or with null at the end of input; both cases lead to shutdown.
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        // Only set when an archive was given, so only then are there endpoints to undeploy.
        if (servletContext != null) {
            cxf.undeployPOJOEndpoints(servletContext);
        }
        cxf.unbindEventService(eventService);
        cxf.stop();
        workCleaner.stop();
        repositories.stop();
        logger.info("Stopped");
    }
}
