// Replaces the monolog logging API's basic levels.
package org.objectweb.util.monolog.api;

/**
 * The basic log levels.
 */
public final class BasicLevel {

    public static final Level LEVEL_DEBUG = new Level("DEBUG");

    public static final Level LEVEL_INFO = new Level("INFO");

    public static final Level LEVEL_WARN = new Level("WARN");

    public static final Level LEVEL_ERROR = new Level("ERROR");

    private BasicLevel() {
    }
}
