/*
 * Tests JOnASRepositories by wiring it to a repository manager, a configuration admin, a deployer
 * and the platform MBean server, with jonas.root and jonas.base pointing at fresh temporary
 * folders. The tests then check which repositories start() adds and in what order, read back from
 * the shared manager as id=url strings. Each test must write its files and set its system
 * properties before start(). tearDown stops the service and clears the properties, so the next
 * test starts from the same JVM state.
 */
package org.ow2.jonas.services.bootstrap.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.service.cm.ConfigurationAdmin;
import org.ow2.jonas.lib.util.JonasObjectName;
import org.ow2.jonas.stubs.MemoryConfigurationAdmin;
import org.ow2.jonas.stubs.RepositoryDataReader;
import org.ow2.jonas.stubs.RepositoryDeployer;
import org.ow2.jonas.stubs.RepositoryManager;
import org.ow2.jonas.stubs.SimpleServerProperties;
import org.ow2.util.plan.bindings.repository.Repository;

public class JOnASRepositoriesTest {

    /**
     * A new folder per test, deleted afterwards, so the root and base trees never leak between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The platform server is JVM-wide, so the MBean that start() registers must be gone after each
     * test; stop() in tearDown handles that.
     */
    private final MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();

    /**
     * The same manager is handed to the service and to the deployer and is read by repositories(),
     * so the assertions see everything either one added.
     */
    private final RepositoryManager manager = new RepositoryManager();

    private final ConfigurationAdmin configurationAdmin = new MemoryConfigurationAdmin();

    private final RepositoryDeployer deployer = new RepositoryDeployer(new RepositoryDataReader(), manager);

    private final JOnASRepositories service = new JOnASRepositories();

    private File root;

    private File base;

    @Before
    public void setUp() throws Exception {
        root = folder.newFolder("root");
        base = folder.newFolder("base");
        // start() reads these paths; the developer-mode test clears jonas.base to show that base
        // then falls back to root.
        System.setProperty("jonas.root", root.getPath());
        System.setProperty("jonas.base", base.getPath());
        service.setServerProperties(new SimpleServerProperties("test"));
        service.setRepositoryManager(manager);
        service.setRepositoryReader(new RepositoryDataReader());
        service.setRepositoryDeployer(deployer);
        service.setConfigurationAdmin(configurationAdmin);
        service.setMBeanServer(mbeanServer);
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
        // Clears every property a test may set, including jonas.developer from the developer-mode
        // test.
        for (String property : Arrays.asList("jonas.root", "jonas.base", "jonas.developer", "m2.repository")) {
            System.clearProperty(property);
        }
    }

    /** The repositories held, as id=url, in order. */
    private List<String> repositories() {
        List<String> repositories = new ArrayList<String>();
        for (Repository repository : manager) {
            repositories.add(repository.getId() + "=" + repository.getUrl());
        }
        return repositories;
    }

    private File write(final File file, final String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /**
     * Builds the URL the way the expected strings need it, as "file:" plus the platform path
     * rather than a URI: a base of /tmp/x/base and "repositories/maven2-internal" give
     * "file:/tmp/x/base/repositories/maven2-internal".
     */
    private String url(final File dir, final String path) {
        return "file:" + new File(dir, path).getPath();
    }

    /**
     * The three repositories expected in non-developer mode. Base URL internal is absent here
     * because its folder only appears when a test creates it, as the first test does.
     */
    private List<String> localRepositories() {
        return Arrays.asList("Maven2 internal base repository=" + url(base, "repositories/maven2-internal"),
                "Maven2 internal root repository=" + url(root, "repositories/maven2-internal"),
                "Root URL internal=" + url(root, "repositories/url-internal"));
    }

    @Test
    public void startAddsInternalRepositoriesAndPointsTheFetcherToTheBase() throws Exception {
        // Creating this folder makes start() add Base URL internal, which is expected at index 2,
        // between the root Maven2 entry and Root URL internal.
        new File(base, "repositories/url-internal").mkdirs();
        service.start();
        List<String> expected = new ArrayList<String>(localRepositories());
        expected.add(2, "Base URL internal=" + url(base, "repositories/url-internal"));
        assertEquals(expected, repositories());
        // The fetcher configuration gets base plus "/repositories" as its local base directory,
        // e.g. /tmp/x/base/repositories.
        assertEquals(base + "/repositories", configurationAdmin.getConfiguration("org.ow2.util.plan.fetcher", null)
                .getProperties().get("local.repositories.base.dir"));
    }

    @Test
    public void developerModeUsesTheLocalMaven2RepositoryAndBaseDefaultsToRoot() throws Exception {
        System.clearProperty("jonas.base");
        System.setProperty("jonas.developer", "true");
        service.start();
        // In developer mode the two internal Maven2 repositories are replaced by the user's local
        // one under user.home, and with no jonas.base only the root URL repository remains.
        assertEquals(Arrays.asList("Maven2 local repository=file:" + System.getProperty("user.home") + "/.m2/repository",
                "Root URL internal=" + url(root, "repositories/url-internal")), repositories());
    }

    @Test
    public void initialRepositoriesAreAddedAndRepeatedOrInvalidOnesSkipped() throws Exception {
        // Of the four entries, only central and extra are expected, after the local ones and in
        // file order. The entry reusing the id "Root URL internal" is skipped even though its URL
        // differs, and the one with type svn is skipped as well.
        write(new File(base, "conf/initial-repositories.xml"), "<repositories>"
                + "<repository id='central' type='maven2' url='https://repo.example.org/maven2'/>"
                + "<repository id='extra' type='url' url='file:/srv/extra'/>"
                + "<repository id='Root URL internal' type='url' url='file:/srv/other'/>"
                + "<repository id='odd' type='svn' url='file:/srv/odd'/></repositories>");
        service.start();
        List<String> expected = new ArrayList<String>(localRepositories());
        expected.addAll(Arrays.asList("central=https://repo.example.org/maven2", "extra=file:/srv/extra"));
        assertEquals(expected, repositories());
    }

    @Test
    public void malformedInitialRepositoriesLeaveTheLocalOnes() throws Exception {
        // Truncated XML: start() is still expected to return, leaving only the local repositories.
        write(new File(base, "conf/initial-repositories.xml"), "<repositories><repository id='central'");
        service.start();
        assertEquals(localRepositories(), repositories());
    }

    @Test
    public void mbeanGivesItsAttributesUntilStop() throws Exception {
        // Deployed before start(), through the deployer that shares the manager.
        deployer.deploy(write(new File(base, "deploy/d.xml"), "<r><repository id='d' type='url' url='file:/srv/d'/></r>"));
        service.start();
        ObjectName name = JonasObjectName.repository("test");
        // 4 is the three local repositories plus the deployed d; Base URL internal is not added
        // because its folder was never created.
        assertEquals(4, mbeanServer.getAttribute(name, "RepositoriesNumber"));
        assertEquals(repositories().size(), ((List<?>) mbeanServer.getAttribute(name, "RepositoriesDescriptions")).size());
        // Only the deployed url-type repository is expected here; Root URL internal is not in this
        // list.
        assertEquals(Arrays.asList("file:/srv/d"), mbeanServer.getAttribute(name, "URLRepositories"));
        assertEquals(1, mbeanServer.getAttribute(name, "RepositoryDeployablesCount"));
        service.stop();
        // stop() must unregister the MBean, as the other tests rely on in tearDown.
        assertFalse(mbeanServer.isRegistered(name));
    }
}
