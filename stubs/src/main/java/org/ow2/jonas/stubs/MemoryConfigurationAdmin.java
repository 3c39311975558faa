// Stands in for the OSGi Configuration Admin service: configurations kept in memory, one per pid.
package org.ow2.jonas.stubs;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * In-memory configuration admin: getConfiguration gives the same configuration for a pid.
 */
public class MemoryConfigurationAdmin implements ConfigurationAdmin {

    private final Map<String, Configuration> configurations = new HashMap<String, Configuration>();

    public synchronized Configuration getConfiguration(final String pid, final String location) {
        // The location argument is ignored in this stub, whereas OSGi Configuration Admin binds a
        // new configuration to that bundle location.
        return configurations.computeIfAbsent(pid, MemoryConfiguration::new);
    }

    public Configuration getConfiguration(final String pid) {
        throw new UnsupportedOperationException();
    }

    public Configuration createFactoryConfiguration(final String factoryPid) {
        throw new UnsupportedOperationException();
    }

    public Configuration createFactoryConfiguration(final String factoryPid, final String location) {
        throw new UnsupportedOperationException();
    }

    public Configuration[] listConfigurations(final String filter) {
        throw new UnsupportedOperationException();
    }

    /**
     * A configuration whose update replaces its properties.
     */
    private static class MemoryConfiguration implements Configuration {

        private final String pid;

        private Dictionary<String, Object> properties;

        MemoryConfiguration(final String pid) {
            this.pid = pid;
        }

        public String getPid() {
            return pid;
        }

        public synchronized Dictionary<String, Object> getProperties() {
            // Returns the caller's stored dictionary itself, or null before the first update; OSGi
            // returns a private copy that also holds service.pid.
            return properties;
        }

        @SuppressWarnings("unchecked")
        public synchronized void update(final Dictionary<String, ?> properties) {
            this.properties = (Dictionary<String, Object>) properties;
        }

        public void update() {
            throw new UnsupportedOperationException();
        }

        public void delete() {
            throw new UnsupportedOperationException();
        }

        public String getFactoryPid() {
            throw new UnsupportedOperationException();
        }

        public void setBundleLocation(final String location) {
            throw new UnsupportedOperationException();
        }

        public String getBundleLocation() {
            throw new UnsupportedOperationException();
        }
    }
}
