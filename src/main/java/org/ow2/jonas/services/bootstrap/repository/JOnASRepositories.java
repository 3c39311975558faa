package org.ow2.jonas.services.bootstrap.repository;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.ow2.jonas.lib.bootstrap.JProp;
import org.ow2.jonas.lib.util.JonasObjectName;
import org.ow2.jonas.properties.ServerProperties;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;
import org.ow2.util.plan.bindings.exceptions.InvalidRepositoryException;
import org.ow2.util.plan.bindings.repository.ExtendedRepository;
import org.ow2.util.plan.bindings.repository.Repositories;
import org.ow2.util.plan.bindings.repository.Repository;
import org.ow2.util.plan.bindings.repository.RepositoryKind;
import org.ow2.util.plan.deployer.api.IRepositoryDeployer;
import org.ow2.util.plan.reader.repository.IRepositoryDataReader;
import org.ow2.util.plan.repository.api.IRepositoryManager;
import org.ow2.util.plan.repository.api.RepositoryIdCollisionException;

/**
 * Repository bootstrap service, also exposed as an MBean. All collaborators arrive through the
 * setters and must be set before start().
 */
public class JOnASRepositories implements JOnASRepositoriesMBean {
	/**
	 * Logger implementation.
	 */
	private Log logger = LogFactory.getLog(JOnASRepositories.class);

	/**
	 * Server Properties
	 */
	private ServerProperties serverProperties;

	/**
	 * Repository manager service implementation.
	 */
	private IRepositoryManager repositoryManager;

	/**
	 * Configuration admin service.
	 */
	private ConfigurationAdmin configurationAdmin;

	/**
	 * MBeanServer used to register this MBean.
	 */
	private MBeanServer mbeanServer;

	/**
	 * Deployer repository.
	 */
	private IRepositoryDeployer repositoryDeployer;

	/**
	 * The repository reader.
	 */
	private IRepositoryDataReader repositoryReader;

    /**
     * Constant for the local maven2 repository absolute path.
     */
    private static final String PROP_M2_LOCAL_REPOSITORY = "m2.repository";

    /**
     * Constant for the default relative path of the repository if PROP_M2_LOCAL_REPOSITORY is not set.
     */
    private static final String PATH_DEFAULT_REPOSITORY = ".m2/repository";

	/**
	 * Name of the configuration file.
	 */
	private static final String CONFIG_FILE = "initial-repositories.xml";

	/**
	 * Id of the internal URL repository.
	 */
	private static final String ROOT_URL_INTERNAL_REPOSITORY_ID = "Root URL internal";

	/**
	 * Local repositories are added before the XML ones, so an XML entry reusing a local id hits
	 * RepositoryIdCollisionException and is skipped with a warning. Apart from exceptions from the
	 * configuration lookup, failures are logged and start still completes.
	 */
	public void start() throws Exception {
		Configuration configuration = configurationAdmin
				.getConfiguration("org.ow2.util.plan.fetcher", null);
		// Point the fetcher to the local repositories directory
		if (configuration != null) {
			// Configuration.update takes a Dictionary, hence Hashtable. This replaces the whole
			// property set of the fetcher configuration with this single entry.
			Dictionary<String, String> props = new Hashtable<String, String>();
			props.put("local.repositories.base.dir", JProp.getJonasBase()
					+ "/repositories");
			configuration.update(props);
		}
		// Set LOCAL and INTERNAL repository

		addLocalRepositories();

		// Add repositories from xml file
		Repositories initialRepositories = null;
		// A missing file means no extra repositories. A parse failure is logged and leaves
		// initialRepositories null, so only the local repositories remain.
		File configFile = new File(JProp.getConfDir(), CONFIG_FILE);
		if (configFile.exists()) {
			try {
				initialRepositories = repositoryReader
						.readRepositories(configFile);
			} catch (Exception e) {
				logger.error(
						"Exception while parsing the initial repositories file : {0}",
						e);
			}
		}

		if (initialRepositories != null) {
			// Counts only entries the manager accepted. Duplicate ids and invalid entries are
			// logged and left out of the total.
			int repositoryCount = 0;
			for (Repository repository : initialRepositories.getRepositories()) {
				try {
					repositoryManager.addRepository(repository);
					repositoryCount++;
				} catch (RepositoryIdCollisionException e) {
					this.logger.warn(
							"Multiple repository with same id; id={0}",
							repository.getId());
				} catch (InvalidRepositoryException e) {
					this.logger.warn("Invalid repository with id {0}",
							repository.getId());
				}
			}
			logger.debug("JOnAS started with {0} repositories.", repositoryCount);
		} else {
			logger.debug("JOnAS started with no repositories");
		}

        // Register this MBean

        try {
            // stop() rebuilds the name from the same domain, so both must see the same domain name
            // for unregistration to find this MBean.
            ObjectName objectName = JonasObjectName.repository(serverProperties.getDomainName());
            mbeanServer.registerMBean(this, objectName);
        } catch (Exception e) {
            logger.error("MBean registration error, {0}", e);
        }

	}

    public void stop() throws Exception {
        // Unregister the MBean
        if (mbeanServer != null) {
            try {
                ObjectName objectName = JonasObjectName.repository(serverProperties.getDomainName());
                mbeanServer.unregisterMBean(objectName);
            } catch (Exception e) {
                logger.error("MBean unregistration error, {0}", e);
            }
        }
    }

    /**
	 * @return the number of deployables
	 */
	public Integer getRepositoryDeployablesCount() {
		return this.repositoryDeployer.getDeployablesCount();
	}

	public List<String> getRepositoriesDescriptions() {
		List<String> repositoriesDescriptions = new ArrayList<String>();
		for (Repository repository : repositoryManager) {
			repositoriesDescriptions.add(repository.toString());
		}
		return repositoriesDescriptions;
	}

	public List<String> getURLRepositories() {
		List<String> urlRepositories = new ArrayList<String>();
		for (Repository repository : repositoryManager) {
			RepositoryKind repositoryType = repository.getType();
			String repositoryId = repository.getId();
			// Lists every URL repository except the root internal one, including "Base URL
			// internal" when it was added. Local entries come back as "file:/..." URLs.
			if (repositoryType.equals(RepositoryKind.URL)
					&& !repositoryId.equals(ROOT_URL_INTERNAL_REPOSITORY_ID)) {
				String location = repository.getUrl();
				urlRepositories.add(location);
			}
		}
		return urlRepositories;
	}

    public Integer getRepositoriesNumber() {
        return repositoryManager.getRepositoryCount();
    }

    public void setServerProperties(ServerProperties serverProperties) {
        this.serverProperties = serverProperties;
    }

	public void setRepositoryManager(IRepositoryManager repositoryManager) {
		this.repositoryManager = repositoryManager;
	}

	public void setRepositoryDeployer(IRepositoryDeployer repositoryDeployer) {
		this.repositoryDeployer = repositoryDeployer;
	}

	public void setMBeanServer(MBeanServer mbeanServer) {
		this.mbeanServer = mbeanServer;
	}

	public void setRepositoryReader(IRepositoryDataReader repositoryReader) {
		this.repositoryReader = repositoryReader;
	}

	public void setConfigurationAdmin(ConfigurationAdmin configurationAdmin) {
		this.configurationAdmin = configurationAdmin;
	}

    /**
     * Add local repositories.
     */
	private void addLocalRepositories() {
        /**
         * If jonas.developer is set, the maven2 local repository is added.
         * 
         * Otherwise, the base and the root internal Maven2 repositories are added.
         * In both cases, the base URL internal repository is added if it differs from the root one and exists,
         * and the root URL internal repository is always added.
         */
		boolean developer = Boolean.getBoolean("jonas.developer");
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case.
		// Unset or any other value selects the internal Maven2 repositories.
		if (developer) {
			addRepository("Maven2 local repository",
					getMaven2RepositoryLocation(), RepositoryKind.MAVEN_2);

		} else {

			addRepository("Maven2 internal base repository",
					getMaven2InternalBaseRepository(), RepositoryKind.MAVEN_2);

			addRepository("Maven2 internal root repository",
					getMaven2InternalRootRepository(), RepositoryKind.MAVEN_2);

		}
		File base = new File(getURLInternalBaseRepositoryLocation());
		File root = new File(getURLInternalRootRepositoryLocation());
		// File.equals compares the abstract paths, not canonical ones. Identical base and root
		// paths add only the root entry. Textually different paths to the same directory add both.
		if (!root.equals(base) && base.exists()) {
			addRepository("Base URL internal", base.getPath(),
					RepositoryKind.URL);
		}

        // Added unconditionally, even if the directory does not exist.
        addRepository(ROOT_URL_INTERNAL_REPOSITORY_ID, root.getPath(), RepositoryKind.URL);
	}

	private void addRepository(String id, String location,
			RepositoryKind repositoryKind) {
		Repository repository = new ExtendedRepository();
		repository.setType(repositoryKind);
		repository.setId(id);
		String locationWithLeadingSlash;
		// Builds a "file:" URL with a leading slash: "/opt/r" gives "file:/opt/r", and "C:\r"
		// gives "file:/C:\r". Separators are not converted.
		if (location.startsWith("/")) {
			locationWithLeadingSlash = location;
		} else {
			locationWithLeadingSlash = "/" + location;
		}
		repository.setUrl("file:" + locationWithLeadingSlash);
		try {
			// Id collisions and invalid repositories are logged as errors, not thrown, so the
			// remaining local repositories are still added.
			this.repositoryManager.addRepository(repository);
		} catch (RepositoryIdCollisionException e) {
			this.logger.error(
					"Cannot add repository {0}, it already exists", repository);
		} catch (InvalidRepositoryException e) {
			this.logger.error("Invalid repository {0}", repository);
		}
	}

    /**
     * @return the location of the internal maven2 repository under the repositories root directory
     */
	private String getMaven2InternalRootRepository() {
		return JProp.getRepositoriesRootDir() + File.separator
				+ "maven2-internal";
	}

	/**
	 * @return the location of the internal maven2 repository under the repositories base directory
	 */
	private String getMaven2InternalBaseRepository() {
		return JProp.getRepositoriesBaseDir() + File.separator
				+ "maven2-internal";
	}

	private String getURLInternalRootRepositoryLocation() {
		return JProp.getRepositoriesRootDir() + File.separator + "url-internal";
	}

	private String getURLInternalBaseRepositoryLocation() {

		return JProp.getRepositoriesBaseDir() + File.separator + "url-internal";
	}

    /**
     * Gets the repository location. Find the location in the following order
     * <ul>
     * <li>Use JVM System property m2.repository if set</li>
     * <li>else use $HOME/.m2/repository</li>
     * </ul>
     * @return the location of the maven2 repository.
     */
	private String getMaven2RepositoryLocation() {
	    // With m2.repository unset and user.home "/home/u" on a '/' separator system, the result
	    // is "/home/u/.m2/repository".
	    String m2Repository = System.getProperty(PROP_M2_LOCAL_REPOSITORY);
	    if (m2Repository == null) {
	        // Fall back to the default location in the user home
	        String userHome = System.getProperty("user.home");
            m2Repository = userHome + File.separator + PATH_DEFAULT_REPOSITORY;
	    }

	    return m2Repository;
	}

}
