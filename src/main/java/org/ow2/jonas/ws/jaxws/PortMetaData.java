package org.ow2.jonas.ws.jaxws;

/**
 * Deployment data of a web service port.
 */
public class PortMetaData {

    /**
     * URL pattern under which the port is published.
     */
    private String urlPattern;

    /**
     * Null until set. The endpoint is published at this value.
     */
    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(final String urlPattern) {
        this.urlPattern = urlPattern;
    }
}
