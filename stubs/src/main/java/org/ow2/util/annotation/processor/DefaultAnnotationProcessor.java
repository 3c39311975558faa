// Replaces the OW2 annotation processor: walks an instance's class and superclasses.
package org.ow2.util.annotation.processor;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hands each annotated field and method of the instance's class and superclasses to the handlers
 * that support the annotation.
 */
public class DefaultAnnotationProcessor implements IAnnotationProcessor {

    private final List<IAnnotationHandler> handlers = new ArrayList<IAnnotationHandler>();

    public void addAnnotationHandler(final IAnnotationHandler handler) {
        handlers.add(handler);
    }

    public void process(final Object instance) throws ProcessorException {
        for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
            List<AnnotatedElement> elements = new ArrayList<AnnotatedElement>(Arrays.asList(type.getDeclaredFields()));
            elements.addAll(Arrays.asList(type.getDeclaredMethods()));
            for (AnnotatedElement element : elements) {
                for (Annotation annotation : element.getAnnotations()) {
                    for (IAnnotationHandler handler : handlers) {
                        if (handler.isSupported(annotation.annotationType())) {
                            handler.process(annotation, element, instance);
                        }
                    }
                }
            }
        }
    }
}
