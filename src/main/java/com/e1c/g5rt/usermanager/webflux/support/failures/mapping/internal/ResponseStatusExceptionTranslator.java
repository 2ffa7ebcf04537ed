/*
 * Translates ResponseStatusException instances into error responses that keep the exception's own
 * HTTP status and copy its response headers onto the exchange. The error code comes from a G5I18N
 * exception itself, otherwise from a code fixed at construction, otherwise from ExceptionMapper's
 * default status mapping. The message is the exception's reason. A localized message is added from
 * the optional supplier or, for G5I18N exceptions, from their localized reason, but only when it
 * is not English.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.G5I18NResponseStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.LocalizedMessage;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.ISpecificExceptionTranslator;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.RestErrorResponse;

import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.ServerWebExchange;

class ResponseStatusExceptionTranslator
        implements ISpecificExceptionTranslator {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(ResponseStatusExceptionTranslator.class);

    private final IErrorCode code;

    @Nullable
    private final Function<? super ResponseStatusException, String> messageSupplier;

    ResponseStatusExceptionTranslator(
            IErrorCode code,
            @Nullable Function<? super ResponseStatusException, String> messageSupplier) {
        this.code = code;
        this.messageSupplier = messageSupplier;
    }

    /**
     * Leaves both fields null, so the code and localized text depend only on the thrown exception.
     * Used for G5I18N exceptions and plain response status exceptions.
     */
    ResponseStatusExceptionTranslator() {
        this.code = null;
        this.messageSupplier = null;
    }

    @Override
    @Nonnull
    public ResponseEntity<RestErrorResponse> createResponseEntity(
            Throwable e,
            List<Locale> clientLocales,
            ServerWebExchange exchange) {
        if (!(e instanceof ResponseStatusException)) {
            throw new IllegalArgumentException("Exception is not of " +
                    ResponseStatusException.class.getSimpleName() +
                    " subtype.", e);
        }
        ResponseStatusException rse = (ResponseStatusException) e;

        // Headers can only be added before the response is committed; afterwards the call fails
        // with IllegalStateException rather than dropping them. The exchange must be non-null
        // whenever the exception carries headers.
        if (!rse.getResponseHeaders().isEmpty()) {
            if (exchange.getResponse().isCommitted()) {
                throw new IllegalStateException("Cannot add headers to the committed response", rse);
            }
            exchange.getResponse().getHeaders().addAll(rse.getResponseHeaders());
        }
        RestErrorResponse r = buildResponseInternal(rse, clientLocales);
        // The status comes from the exception, not from the error code. A fixed code with a
        // different status therefore does not change the HTTP status sent.
        return new ResponseEntity<>(r, rse.getStatus());
    }

    @Override
    public boolean isCategorizedAsInternalError(
            Throwable e) {
        if (!(e instanceof ResponseStatusException)) {
            throw new IllegalArgumentException("Exception is not of " +
                    ResponseStatusException.class.getSimpleName() +
                    " subtype.", e);
        }
        // Based on the exception's status alone, so 503 counts as internal and 404 does not.
        return ((ResponseStatusException) e).getStatus().is5xxServerError();
    }

    //region Private methods
    @Nonnull
    private RestErrorResponse buildResponseInternal(
            ResponseStatusException e,
            List<Locale> clientLocales) {
        // Non-error statuses such as 200 or 302 are still rendered as error bodies; they are only
        // logged at debug level.
        if (!e.getStatus().isError()) {
            LOGGER.debug("ResponseStatusException with error code not indicating an error", e);
        }

        RestErrorResponse.Builder builder =
                RestErrorResponse.builder(getErrorCode(e))
                        .setCause(e)
                        .setMessage(e.getReason());
        // When a supplier is set, it takes precedence over a G5I18N exception's own localized
        // reason.
        if (messageSupplier != null) {
            LocalizedMessage localizedMessage =
                    LocalizedMessage.getMessageForLocale(
                            () -> messageSupplier.apply(e),
                            clientLocales);
            if (localizedMessage.isNotEnglish()) {
                builder
                        .setLocalizedMessage(localizedMessage.getMessage())
                        .setLocale(localizedMessage.getLocale());
            }
        } else if (e instanceof G5I18NResponseStatusException) {
            LocalizedMessage localizedMessage =
                    ((G5I18NResponseStatusException) e).getLocalizedReason(clientLocales);
            if (localizedMessage.isNotEnglish()) {
                builder
                        .setLocalizedMessage(localizedMessage.getMessage())
                        .setLocale(localizedMessage.getLocale());
            }
        }

        return builder.build();
    }

    @Nonnull
    private IErrorCode getErrorCode(ResponseStatusException e) {
        // Precedence example: a plain ResponseStatusException with status 404, passed through a
        // translator with no code, gets NOT_FOUND. With a fixed code it gets that code whatever
        // the status.
        if (e instanceof G5I18NResponseStatusException) {
            return ((G5I18NResponseStatusException) e).getErrorCode();
        }
        if (code != null) {
            return code;
        }
        return ExceptionMapper.getDefaultErrorCodeForHttpStatus(e.getStatus());
    }
    //endregion
}
