/*
 * Collects ApplicationExceptionMapping annotations from bean classes before Spring instantiates
 * them. Each declared exception is registered with the injected IExceptionMapper, using an error
 * code built from the annotation's code, title and status. For every bean class it walks the class
 * and all its superclasses. A shared set remembers classes already scanned, so each class's
 * annotations are registered once even when many beans share a base class.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.ApplicationExceptionMapping;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IExceptionMapper;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.SmartInstantiationAwareBeanPostProcessor;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ResponseStatusException;

@Component("UserManager.ApplicationExceptionMappingBeanPostProcessor")
public class ApplicationExceptionMappingBeanPostProcessor
        implements SmartInstantiationAwareBeanPostProcessor {

    private final IExceptionMapper mapper;
    /**
     * Classes whose annotations were all registered. HashSet is not thread-safe, so it is touched
     * only inside the synchronized scanning method.
     */
    private final Set<Class<?>> registeredClasses = new HashSet<>();

    @Autowired
    ApplicationExceptionMappingBeanPostProcessor(
            IExceptionMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public Object postProcessBeforeInstantiation(Class<?> beanClass, String beanName)
            throws BeansException {


        // The walk ends when getSuperclass returns null after Object, so inherited base classes
        // are scanned as well.
        Class<?> c = beanClass;
        while (c != null) {
            registerImmediateAnnotations(c);
            c = c.getSuperclass();
        }
        // Returning null lets Spring go on to create the bean normally; this processor only reads
        // class metadata.
        return null;
    }

    private synchronized void registerImmediateAnnotations(Class<?> c) {
        if (registeredClasses.contains(c)) {
            return;
        }
        ApplicationExceptionMapping[] mappings = c.getAnnotationsByType(ApplicationExceptionMapping.class);
        for (ApplicationExceptionMapping em : mappings) {
            Class<? extends Throwable> exception = em.exception();

            // Response status exceptions, including subclasses, are rejected up front with a
            // message naming the exception, because they must be registered directly through the
            // mapper.
            if (ResponseStatusException.class.isAssignableFrom(exception)) {
                throw new IllegalArgumentException(ApplicationExceptionMapping.class.getSimpleName()
                        + " can't be used for " + ResponseStatusException.class.getSimpleName() + ". Register "
                        + em.exception() + " via " + IExceptionMapper.class.getSimpleName());
            }

            mapper.register(exception, IErrorCode.of(em.code(), em.codeTitle(), em.status()));
        }
        // The class is marked only after every mapping on it succeeded, so a class whose scan
        // threw is scanned again for the next bean.
        registeredClasses.add(c);
    }
}
