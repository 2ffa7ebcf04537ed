/*
 * Repeatable, runtime-retained annotation placed on types to map an exception class to a numeric
 * API error code, its title and an HTTP status; several uses on one type are gathered into the
 * nested List container.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.http.HttpStatus;

/**
 * Отображение исключения приложения на код ошибки API, регистрируемое при создании бина с этой аннотацией.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(ApplicationExceptionMapping.List.class)
public @interface ApplicationExceptionMapping {
    Class<? extends Throwable> exception();

    int code();

    String codeTitle();

    HttpStatus status();

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface List {
        /**
         * Holds every mapping when the annotation is repeated on a single type.
         */
        ApplicationExceptionMapping[] value();
    }
}
