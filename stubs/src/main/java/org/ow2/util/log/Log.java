// Replaces the OW2 utility logger: messages formatted as java.text.MessageFormat does, written to java.util.logging.
package org.ow2.util.log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of one component. A Throwable given as last argument is logged as the record's thrown.
 */
public class Log {

    private final Logger logger;

    Log(final String name) {
        this.logger = Logger.getLogger(name);
    }

    public void debug(final String message, final Object... args) {
        log(Level.FINE, message, args);
    }

    public void info(final String message, final Object... args) {
        log(Level.INFO, message, args);
    }

    public void warn(final String message, final Object... args) {
        log(Level.WARNING, message, args);
    }

    public void error(final String message, final Object... args) {
        log(Level.SEVERE, message, args);
    }

    private void log(final Level level, final String message, final Object... args) {
        if (logger.isLoggable(level)) {
            Object last = args.length > 0 ? args[args.length - 1] : null;
            Throwable thrown = last instanceof Throwable ? (Throwable) last : null;
            logger.logp(level, logger.getName(), null, MessageFormat.format(message, args), thrown);
        }
    }
}
