// Replaces the OW2 annotation processor's handler type.
package org.ow2.util.annotation.processor;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;

/**
 * Handles the annotations of one type found on the fields and methods of an instance.
 */
public interface IAnnotationHandler {

    boolean isSupported(Class<? extends Annotation> annotationType);

    /**
     * @param annotation the annotation found
     * @param element the field or method that carries it
     * @param instance the processed instance
     * @throws ProcessorException if the handling fails
     */
    void process(Annotation annotation, AnnotatedElement element, Object instance) throws ProcessorException;
}
