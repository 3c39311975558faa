// Replaces the OW2 annotation processor interface.
package org.ow2.util.annotation.processor;

/**
 * Hands the annotated fields and methods of an instance to the handlers.
 */
public interface IAnnotationProcessor {

    void addAnnotationHandler(IAnnotationHandler handler);

    void process(Object instance) throws ProcessorException;
}
