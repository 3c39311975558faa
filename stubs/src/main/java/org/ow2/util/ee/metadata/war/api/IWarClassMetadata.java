// Replaces the OW2 metadata of a class of a web archive.
package org.ow2.util.ee.metadata.war.api;

import org.ow2.util.ee.metadata.ws.api.struct.IWebServiceMarker;

/**
 * What the annotation scanner found on a class of a web archive.
 */
public interface IWarClassMetadata {

    JClass getJClass();

    IWebServiceMarker getWebServiceMarker();
}
