/*
 * Builds exceptions that carry HTTP 400 Bad Request with an error code and a localized reason
 * supplier. Constructors without an error code use StandardErrorCode.INVALID_ARGUMENT, and every
 * constructor ends in G5I18NResponseStatusException, which rejects null arguments.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;

import org.springframework.http.HttpStatus;

public class BadRequestStatusException
        extends G5I18NResponseStatusException {

    public BadRequestStatusException(ILocalizedStringSupplier localizedReasonSupplier) {
        this(StandardErrorCode.INVALID_ARGUMENT, localizedReasonSupplier);
    }


    /**
     * Chains through this(...) so the default code and the 400 status are set in one place. A null
     * cause is rejected by the superclass.
     */
    public BadRequestStatusException(ILocalizedStringSupplier localizedReasonSupplier, Throwable cause) {
        this(StandardErrorCode.INVALID_ARGUMENT, localizedReasonSupplier, cause);
    }


    public BadRequestStatusException(IErrorCode errorCode, ILocalizedStringSupplier localizedReasonSupplier) {
        super(HttpStatus.BAD_REQUEST, errorCode, localizedReasonSupplier);
    }


    public BadRequestStatusException(
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            Throwable cause) {
        super(HttpStatus.BAD_REQUEST, errorCode, localizedReasonSupplier, cause);
    }
}
