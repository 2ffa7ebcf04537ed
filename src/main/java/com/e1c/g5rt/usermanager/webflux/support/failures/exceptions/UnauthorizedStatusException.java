/*
 * Builds exceptions that carry HTTP 401 with an error code, a reason supplier and WWW-Authenticate
 * header values. StandardErrorCode.UNAUTHENTICATED is used when no code is given. Every
 * constructor takes the header list, which createHeaders turns into response headers for the
 * superclass, and null is accepted in its place.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.exceptions;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5.i18n.ILocalizedStringSupplier;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;

import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

public class UnauthorizedStatusException
        extends G5I18NResponseStatusException {

    public UnauthorizedStatusException(
        ILocalizedStringSupplier localizedReasonSupplier,
        @Nullable List<String> wwwAuthHeaderValues) {
        this(StandardErrorCode.UNAUTHENTICATED, localizedReasonSupplier, wwwAuthHeaderValues);
    }


    public UnauthorizedStatusException(
        ILocalizedStringSupplier localizedReasonSupplier, Throwable cause,
        @Nullable List<String> wwwAuthHeaderValues) {
        this(StandardErrorCode.UNAUTHENTICATED, localizedReasonSupplier, cause, wwwAuthHeaderValues);
    }


    public UnauthorizedStatusException(
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            @Nullable List<String> wwwAuthHeaderValues) {
        super(HttpStatus.UNAUTHORIZED, errorCode, localizedReasonSupplier, createHeaders(wwwAuthHeaderValues));
    }


    public UnauthorizedStatusException(
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            Throwable cause,
            @Nullable List<String> wwwAuthHeaderValues) {
        super(HttpStatus.UNAUTHORIZED, errorCode, localizedReasonSupplier, createHeaders(wwwAuthHeaderValues), cause);
    }



    @Nonnull
    private static HttpHeaders createHeaders(@Nullable List<String> wwwAuthHeaderValues) {
        // Both null and an empty list yield HttpHeaders.EMPTY, so the response carries no
        // WWW-Authenticate header.
        if (wwwAuthHeaderValues == null || wwwAuthHeaderValues.isEmpty()) {
            return HttpHeaders.EMPTY;
        }

        var headers = new HttpHeaders();
        // Each value becomes its own header entry in list order, with duplicates kept. For
        // example, ["Bearer", "Basic realm=x"] gives two WWW-Authenticate values.
        wwwAuthHeaderValues.forEach(v -> headers.add(HttpHeaders.WWW_AUTHENTICATE, v));
        return headers;
    }
}
