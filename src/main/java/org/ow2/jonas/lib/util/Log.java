package org.ow2.jonas.lib.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.objectweb.util.monolog.api.BasicLevel;
import org.objectweb.util.monolog.api.Level;

/**
 * Log levels of the server's components, set on java.util.logging.
 */
public final class Log {

    /**
     * The java.util.logging level of each monolog level.
     */
    private static final Map<Level, java.util.logging.Level> LEVELS = new LinkedHashMap<Level, java.util.logging.Level>();

    static {
        // Insertion order matters, because the reverse lookup below returns the first monolog
        // level whose value equals the previous one.
        LEVELS.put(BasicLevel.LEVEL_DEBUG, java.util.logging.Level.FINE);
        LEVELS.put(BasicLevel.LEVEL_INFO, java.util.logging.Level.INFO);
        LEVELS.put(BasicLevel.LEVEL_WARN, java.util.logging.Level.WARNING);
        LEVELS.put(BasicLevel.LEVEL_ERROR, java.util.logging.Level.SEVERE);
    }

    private Log() {
    }

    /**
     * Sets the level of a component's logger.
     * @param component the logger name, such as a package
     * @param level the new level, null to inherit the parent's
     * @return the level the logger had, null when none was set; giving it back restores it
     */
    public static Level setComponentLogLevel(final String component, final Level level) {
        Logger logger = Logger.getLogger(component);
        java.util.logging.Level previous = logger.getLevel();
        // A level missing from the map, or null, sets null, so the logger inherits its parent's
        // level.
        logger.setLevel(LEVELS.get(level));
        // A previous level outside these four, such as FINEST, is reported as null.
        for (Map.Entry<Level, java.util.logging.Level> entry : LEVELS.entrySet()) {
            if (entry.getValue().equals(previous)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
