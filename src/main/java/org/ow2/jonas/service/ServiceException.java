package org.ow2.jonas.service;

/**
 * A service failed to start or to stop.
 */
public class ServiceException extends RuntimeException {

    /**
     * Unchecked, so callers of start and stop need not catch it.
     */
    private static final long serialVersionUID = 1L;
}
