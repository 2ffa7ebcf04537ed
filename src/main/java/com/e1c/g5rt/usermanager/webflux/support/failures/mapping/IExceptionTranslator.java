/*
 * Contract for turning an exception into an HTTP response with a RestErrorResponse body, using the
 * client's locales and the exchange, and for classifying exceptions as internal errors.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping;

import com.e1c.annotations.Nonnull;

import java.util.List;
import java.util.Locale;

import org.springframework.http.ResponseEntity;
import org.springframework.web.server.ServerWebExchange;

/**
 * Преобразует исключение в ответ API об ошибке.
 */
public interface IExceptionTranslator {
    @Nonnull
    ResponseEntity<RestErrorResponse> createResponseEntity(
            Throwable e,
            List<Locale> clientLocales,
            ServerWebExchange exchange);

    boolean isCategorizedAsInternalError(Throwable e);
}
