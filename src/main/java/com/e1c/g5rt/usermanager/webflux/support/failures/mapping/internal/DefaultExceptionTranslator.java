/*
 * Translates an exception registered with a fixed error code into an error response whose HTTP
 * status comes from that code. An optional mutator receives the exchange and exception before the
 * body is built. The body carries the exception's message. When the client's locales resolve the
 * exception's localized message to a non-English text, the body also carries that text and its
 * locale.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.LocalizedMessage;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.ISpecificExceptionTranslator;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.RestErrorResponse;

import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import org.springframework.http.ResponseEntity;
import org.springframework.web.server.ServerWebExchange;

class DefaultExceptionTranslator implements ISpecificExceptionTranslator {

    private final IErrorCode code;

    /**
     * Runs before the body is built. It is skipped when no exchange is passed, so callers without
     * an exchange still get a response.
     */
    @Nullable
    private final BiConsumer<ServerWebExchange, Throwable> mutator;

    DefaultExceptionTranslator(
            IErrorCode code,
            @Nullable BiConsumer<ServerWebExchange, Throwable> mutator) {
        this.code = code;
        this.mutator = mutator;
    }

    @Override
    @Nonnull
    public ResponseEntity<RestErrorResponse> createResponseEntity(
            Throwable e,
            List<Locale> clientLocales,
            @Nullable ServerWebExchange exchange) {
        if (mutator != null && exchange != null) {
            mutator.accept(exchange, e);
        }
        RestErrorResponse r = buildResponseInternal(e, clientLocales);
        return new ResponseEntity<>(r, code.getHttpStatus());
    }

    @Override
    public boolean isCategorizedAsInternalError(
            Throwable e) {
        // Decided by the registered code alone, not by the exception. A code with status 500 makes
        // every exception of this mapping internal; a code with status 404 makes none of them
        // internal.
        return code.getHttpStatus().is5xxServerError();
    }

    @Nonnull
    private RestErrorResponse buildResponseInternal(
            Throwable e,
            List<Locale> clientLocales) {
        RestErrorResponse.Builder builder =
                RestErrorResponse.builder(code)
                        .setCause(e)
                        .setMessage(e.getMessage());

        LocalizedMessage localizedMessage = LocalizedMessage.getMessageForLocale(
                e::getLocalizedMessage,
                clientLocales);
        // English results are left out, so only a non-English text adds a localized message and
        // locale to the body.
        if (localizedMessage.isNotEnglish()) {
            builder
                    .setLocalizedMessage(localizedMessage.getMessage())
                    .setLocale(localizedMessage.getLocale());
        }
        return builder.build();
    }
}
