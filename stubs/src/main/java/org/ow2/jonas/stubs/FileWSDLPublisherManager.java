// Stands in for the server's WSDL publisher: writes each WSDL to <dir>/<service local name>.wsdl.
package org.ow2.jonas.stubs;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import org.ow2.jonas.ws.publish.WSDLPublisherException;
import org.ow2.jonas.ws.publish.WSDLPublisherManager;

/**
 * Publishes WSDL definitions as files of a directory, with WSDL4J's writer.
 */
public class FileWSDLPublisherManager implements WSDLPublisherManager {

    private final File directory;

    public FileWSDLPublisherManager(final File directory) {
        this.directory = directory;
    }

    public void publish(final List<Definition> definitions) throws WSDLPublisherException {
        for (Definition definition : definitions) {
            QName service = (QName) definition.getServices().keySet().iterator().next();
            File file = new File(directory, service.getLocalPart() + ".wsdl");
            try {
                Files.createDirectories(directory.toPath());
                try (Writer writer = Files.newBufferedWriter(file.toPath())) {
                    WSDLFactory.newInstance().newWSDLWriter().writeWSDL(definition, writer);
                }
            } catch (IOException | WSDLException e) {
                throw new WSDLPublisherException("Cannot publish " + file, e);
            }
        }
    }
}
