package org.ow2.jonas.example;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.MBeanServer;

import org.ow2.jonas.lib.bootstrap.JProp;
import org.ow2.jonas.properties.ServerProperties;
import org.ow2.jonas.services.bootstrap.repository.JOnASRepositories;
import org.ow2.jonas.stubs.MBeanServerJmxService;
import org.ow2.jonas.stubs.MemoryConfigurationAdmin;
import org.ow2.jonas.stubs.RepositoryDataReader;
import org.ow2.jonas.stubs.RepositoryDeployer;
import org.ow2.jonas.stubs.RepositoryManager;
import org.ow2.jonas.stubs.SimpleServerProperties;
import org.ow2.jonas.workcleaner.internal.JOnASWorkCleanerService;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Plays the server's part: creates the services, hands them their collaborators, starts them,
 * and stops them on Enter or at the end of the input. The server root is -Djonas.root, its base
 * -Djonas.base (the root when not set).
 */
public final class Launcher {

    private static Log logger = LogFactory.getLog(Launcher.class);

    private Launcher() {
    }

    public static void main(final String[] args) throws Exception {
        if (System.getProperty("jonas.root") == null) {
            throw new IllegalArgumentException("Give the server root as -Djonas.root=DIR");
        }
        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        ServerProperties serverProperties = new SimpleServerProperties(System.getProperty("domain.name", "jonas"));

        RepositoryManager repositoryManager = new RepositoryManager();
        RepositoryDataReader repositoryReader = new RepositoryDataReader();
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

        File[] deployables = new File(JProp.getJonasBase(), "deploy").listFiles((dir, name) -> name.endsWith(".xml"));
        if (deployables != null) {
            Arrays.sort(deployables);
            for (File deployable : deployables) {
                try {
                    repositoryDeployer.deploy(deployable);
                } catch (Exception e) {
                    logger.error("Cannot deploy ''{0}''", deployable, e);
                }
            }
        }

        repositories.start();
        workCleaner.start();
        logger.info("Started in domain {0}; press Enter to stop", serverProperties.getDomainName());

        new BufferedReader(new InputStreamReader(System.in)).readLine();
        workCleaner.stop();
        repositories.stop();
        logger.info("Stopped");
    }
}
