/*
 * Annotation handler that fills @Resource members of type WebServiceContext with a new CXF
 * context. A field of exactly that type is set directly, and a method whose only parameter is that
 * type is invoked with it. Other annotated members are left as they are.
 */
package org.ow2.jonas.ws.cxf.easybeans.ext;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.annotation.Resource;
import javax.xml.ws.WebServiceContext;

import org.apache.cxf.jaxws.context.WebServiceContextImpl;
import org.ow2.util.annotation.processor.IAnnotationHandler;
import org.ow2.util.annotation.processor.ProcessorException;

/**
 * Injects CXF's WebServiceContext in the fields and setters annotated with @Resource whose type is
 * WebServiceContext.
 */
public class WebServiceContextInjectionHandler implements IAnnotationHandler {

    public boolean isSupported(final Class<? extends Annotation> annotationType) {
        // Accepts every @Resource; the filtering by type happens in process.
        return Resource.class.equals(annotationType);
    }

    public void process(final Annotation annotation, final AnnotatedElement element, final Object instance)
            throws ProcessorException {
        try {
            if (element instanceof Field && WebServiceContext.class.equals(((Field) element).getType())) {
                Field field = (Field) element;
                // Lets private fields and setters be written.
                field.setAccessible(true);
                // Each injection gets its own context instance.
                field.set(instance, new WebServiceContextImpl());
            } else if (element instanceof Method
                    && Arrays.equals(((Method) element).getParameterTypes(), new Class<?>[] {WebServiceContext.class})) {
                Method setter = (Method) element;
                setter.setAccessible(true);
                setter.invoke(instance, new WebServiceContextImpl());
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures, including an exception thrown by the setter, surface as
            // ProcessorException.
            throw new ProcessorException("Cannot inject the WebServiceContext in " + element, e);
        }
    }
}
