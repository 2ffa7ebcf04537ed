/*
 * Contract for adding and removing per-exception-class mappings: to a fixed error code, to a code
 * plus a mutator given the exchange and exception, or to a custom translator.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping;

import java.util.function.BiConsumer;

import org.springframework.web.server.ServerWebExchange;

/**
 * Регистрация отображения классов исключений на коды ошибок API.
 */
public interface IExceptionMapper {
    void register(Class<? extends Throwable> clazz, IErrorCode code);

    void register(
            Class<? extends Throwable> clazz,
            IErrorCode code,
            BiConsumer<ServerWebExchange, Throwable> mutator);

    void register(Class<? extends Throwable> clazz, ISpecificExceptionTranslator translator);

    void unregister(Class<? extends Throwable> clazz);
}
