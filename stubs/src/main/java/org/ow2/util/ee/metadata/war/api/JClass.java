// Replaces the OW2 scanner's structure of a class.
package org.ow2.util.ee.metadata.war.api;

/**
 * A class as the scanner reads it.
 */
public class JClass {

    private final String name;

    /**
     * @param name the class name in internal form, such as a/b/Foo
     */
    public JClass(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
