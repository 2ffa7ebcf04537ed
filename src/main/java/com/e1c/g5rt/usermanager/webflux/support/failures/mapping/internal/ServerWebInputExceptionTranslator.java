/*
 * Translates Spring's ServerWebInputException by looking through it for a value conversion
 * failure. When the chain is input exception, then TypeMismatchException, then
 * ConversionFailedException, the conversion failure's own cause is handed to the outer translator
 * given at construction and mapped by its own registration. Any other input exception is handled
 * as a plain response status exception. Response creation and internal-error categorization follow
 * the same unwrapping, so both pick the same translator.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IExceptionTranslator;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.ISpecificExceptionTranslator;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.RestErrorResponse;

import java.util.List;
import java.util.Locale;

import org.springframework.beans.TypeMismatchException;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.http.ResponseEntity;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.ServerWebInputException;

public class ServerWebInputExceptionTranslator
        implements ISpecificExceptionTranslator {

    /**
     * Own instance with no fixed code, so a non-conversion input failure gets an error code
     * derived from its HTTP status; for example, 400 gives INVALID_ARGUMENT.
     */
    private static final ISpecificExceptionTranslator RSE = new ResponseStatusExceptionTranslator();

    private final IExceptionTranslator exceptionTranslator;

    public ServerWebInputExceptionTranslator(IExceptionTranslator exceptionTranslator) {
        this.exceptionTranslator = exceptionTranslator;
    }

    @Override
    @Nonnull
    public ResponseEntity<RestErrorResponse> createResponseEntity(
            Throwable e,
            List<Locale> clientLocales,
            ServerWebExchange exchange) {
        checkIsWebInput(e);
        Throwable c = e.getCause();
        if (c instanceof TypeMismatchException) {
            // Both levels must match. A TypeMismatchException caused by anything other than
            // ConversionFailedException falls through to the status-based response.
            c = c.getCause();
            if (c instanceof ConversionFailedException) {
                // Example: if a converter throws an exception registered with a fixed code, the
                // response uses that code and status instead of the input exception's 400.
                return exceptionTranslator.createResponseEntity(
                        c.getCause(),
                        clientLocales,
                        exchange);
            }
        }
        return RSE.createResponseEntity(e, clientLocales, exchange);
    }

    @Override
    public boolean isCategorizedAsInternalError(Throwable e) {
        checkIsWebInput(e);
        Throwable c = e.getCause();
        if (c instanceof TypeMismatchException) {
            c = c.getCause();
            if (c instanceof ConversionFailedException) {
                return exceptionTranslator.isCategorizedAsInternalError(c.getCause());
            }
        }
        return RSE.isCategorizedAsInternalError(e);
    }

    private static void checkIsWebInput(Throwable e) {
        // Other types are rejected with IllegalArgumentException carrying the offending class name
        // and the exception as its cause.
        if (!(e instanceof ServerWebInputException)) {
            throw new IllegalArgumentException(
                    "ServerWebInputExceptionTranslator can only work with ServerWebInputException but " +
                            e.getClass().getName() + " is provided",
                    e);
        }
    }
}
