// Replaces the OW2 utility log factory: one java.util.logging backed Log per class.
package org.ow2.util.log;

/**
 * Gives the logger of a class.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(final Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
