// Replaces the monolog logging API's level type.
package org.objectweb.util.monolog.api;

/**
 * A log level; the levels are the constants of BasicLevel.
 */
public final class Level {

    private final String name;

    Level(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
