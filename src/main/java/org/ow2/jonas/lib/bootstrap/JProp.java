package org.ow2.jonas.lib.bootstrap;

import java.io.File;

/**
 * Locations of the server, read from the system properties jonas.root and jonas.base.
 */
public final class JProp {

    private JProp() {
    }

    /**
     * @return the server root directory (jonas.root)
     */
    private static String getJonasRoot() {
        return System.getProperty("jonas.root");
    }

    /**
     * @return the server base directory (jonas.base), the root when it is not set
     */
    public static String getJonasBase() {
        // With jonas.root=/opt/j and no jonas.base, getConfDir gives /opt/j/conf on a '/'
        // separator system.
        return System.getProperty("jonas.base", getJonasRoot());
    }

    /**
     * @return the configuration directory of the base
     */
    public static String getConfDir() {
        return getJonasBase() + File.separator + "conf";
    }

    /**
     * @return the repositories directory of the root
     */
    public static String getRepositoriesRootDir() {
        // This is always under the root, even when a separate base is set. getRepositoriesBaseDir
        // follows the base.
        return getJonasRoot() + File.separator + "repositories";
    }

    /**
     * @return the repositories directory of the base
     */
    public static String getRepositoriesBaseDir() {
        return getJonasBase() + File.separator + "repositories";
    }
}
