package org.ow2.jonas.ws.jaxws.base;

import org.ow2.jonas.lib.service.AbsServiceImpl;
import org.ow2.jonas.service.ServiceException;
import org.ow2.jonas.ws.jaxws.IJAXWSService;

/**
 * Base of the JAX-WS service implementations.
 */
public abstract class JAXWSService extends AbsServiceImpl implements IJAXWSService {

    /**
     * The implementation starts its own stack; nothing common is started here.
     */
    @Override
    protected void doStart() throws ServiceException {
    }

    /**
     * The implementation stops its own stack; nothing common is stopped here.
     */
    @Override
    protected void doStop() throws ServiceException {
    }
}
