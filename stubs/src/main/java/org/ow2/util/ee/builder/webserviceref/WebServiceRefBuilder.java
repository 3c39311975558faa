// Replaces the OW2 builder interface of web service references.
package org.ow2.util.ee.builder.webserviceref;

import javax.naming.NamingException;
import javax.naming.Reference;

import org.ow2.util.ee.metadata.common.api.struct.IJaxwsWebServiceRef;

/**
 * Builds the naming Reference of a web service reference.
 */
public interface WebServiceRefBuilder {

    Reference build(IJaxwsWebServiceRef serviceRef) throws NamingException;
}
