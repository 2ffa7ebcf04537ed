/*
 * Builds exceptions that carry HTTP 404 Not Found with an error code and a localized reason
 * supplier. Without an explicit code, StandardErrorCode.NOT_FOUND is used, and the two
 * explicit-code constructors pass HttpStatus.NOT_FOUND to G5I18NResponseStatusException, which
 * rejects null arguments.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;

import org.springframework.http.HttpStatus;

public class NotFoundStatusException
        extends G5I18NResponseStatusException {

    public NotFoundStatusException(ILocalizedStringSupplier localizedReasonSupplier) {
        this(StandardErrorCode.NOT_FOUND, localizedReasonSupplier);
    }


    public NotFoundStatusException(ILocalizedStringSupplier localizedReasonSupplier, Throwable cause) {
        this(StandardErrorCode.NOT_FOUND, localizedReasonSupplier, cause);
    }


    public NotFoundStatusException(IErrorCode errorCode, ILocalizedStringSupplier localizedReasonSupplier) {
        super(HttpStatus.NOT_FOUND, errorCode, localizedReasonSupplier);
    }


    /**
     * The cause is mandatory here, and a null cause raises IllegalArgumentException in the
     * superclass.
     */
    public NotFoundStatusException(
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            Throwable cause) {
        super(HttpStatus.NOT_FOUND, errorCode, localizedReasonSupplier, cause);
    }
}
