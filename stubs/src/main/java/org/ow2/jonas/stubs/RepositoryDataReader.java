// Stands in for the server's repository file reader: <repository id=".." type="url|maven2" url=".."/> entries under a root element.
package org.ow2.jonas.stubs;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ow2.util.plan.bindings.repository.Repositories;
import org.ow2.util.plan.bindings.repository.Repository;
import org.ow2.util.plan.bindings.repository.RepositoryKind;
import org.ow2.util.plan.reader.repository.IRepositoryDataReader;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a repository file with the JDK's DOM parser; an unknown type leaves the repository without one.
 */
public class RepositoryDataReader implements IRepositoryDataReader {

    public Repositories readRepositories(final File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        NodeList entries = root.getElementsByTagName("repository");
        Repositories repositories = new Repositories();
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            Repository repository = new Repository();
            repository.setId(entry.getAttribute("id"));
            String type = entry.getAttribute("type");
            repository.setType("url".equals(type) ? RepositoryKind.URL
                    : "maven2".equals(type) ? RepositoryKind.MAVEN_2 : null);
            repository.setUrl(entry.getAttribute("url"));
            repositories.getRepositories().add(repository);
        }
        return repositories;
    }
}
