/*
 * Builds exceptions that carry HTTP 503 with an error code, a reason supplier and an optional
 * retry delay. Constructors without a code use StandardErrorCode.UNAVAILABLE. Constructors with a
 * delay turn it into a Retry-After header through createHeaders, hand that to the superclass's
 * headers constructors, and also keep the Duration for getRetryAfter. Constructors without a delay
 * leave retryAfter null and the headers empty.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.exceptions;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5.i18n.ILocalizedStringSupplier;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;

import java.time.Duration;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

public class ServiceUnavailableStatusException
        extends G5I18NResponseStatusException {
    /**
     * Kept alongside the header so that callers get the exact Duration, while the header holds
     * whole seconds only.
     */
    @Nullable
    private final Duration retryAfter;

    public ServiceUnavailableStatusException(ILocalizedStringSupplier localizedReasonSupplier) {
        this(StandardErrorCode.UNAVAILABLE, localizedReasonSupplier);
    }


    public ServiceUnavailableStatusException(ILocalizedStringSupplier localizedReasonSupplier, Throwable cause) {
        this(StandardErrorCode.UNAVAILABLE, localizedReasonSupplier, cause);
    }


    public ServiceUnavailableStatusException(ILocalizedStringSupplier localizedReasonSupplier, @Nullable Duration retryAfter) {
        this(StandardErrorCode.UNAVAILABLE, localizedReasonSupplier, retryAfter);
    }


    public ServiceUnavailableStatusException(ILocalizedStringSupplier localizedReasonSupplier, Throwable cause, @Nullable Duration retryAfter) {
        this(StandardErrorCode.UNAVAILABLE, localizedReasonSupplier, cause, retryAfter);
    }


    public ServiceUnavailableStatusException(IErrorCode errorCode, ILocalizedStringSupplier localizedReasonSupplier) {
        super(HttpStatus.SERVICE_UNAVAILABLE, errorCode, localizedReasonSupplier);
        this.retryAfter = null;
    }


    public ServiceUnavailableStatusException(IErrorCode errorCode, ILocalizedStringSupplier localizedReasonSupplier, @Nullable Duration retryAfter) {
        // createHeaders must be static because it runs inside the super(...) arguments, before any
        // instance state exists. A null retryAfter gives the same result as the constructor that
        // takes no delay.
        super(HttpStatus.SERVICE_UNAVAILABLE, errorCode, localizedReasonSupplier, createHeaders(retryAfter));
        this.retryAfter = retryAfter;
    }


    public ServiceUnavailableStatusException(
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            Throwable cause) {
        super(HttpStatus.SERVICE_UNAVAILABLE, errorCode, localizedReasonSupplier, cause);
        this.retryAfter = null;
    }


    public ServiceUnavailableStatusException(
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            Throwable cause,
            @Nullable Duration retryAfter) {
        super(HttpStatus.SERVICE_UNAVAILABLE, errorCode, localizedReasonSupplier, createHeaders(retryAfter), cause);
        this.retryAfter = retryAfter;
    }


    @Nullable
    public Duration getRetryAfter() {
        return retryAfter;
    }


    @Nonnull
    private static HttpHeaders createHeaders(@Nullable Duration retryAfter) {
        if (retryAfter == null) {
            return HttpHeaders.EMPTY;
        }

        var headers = new HttpHeaders();
        // Sends whole seconds, truncated: 90 s gives "90", 1.9 s gives "1" and 500 ms gives "0".
        // Any negative duration is sent as "0".
        headers.add(HttpHeaders.RETRY_AFTER, Long.toString(retryAfter.isNegative() ? 0 : retryAfter.toSeconds()));
        return headers;
    }
}
