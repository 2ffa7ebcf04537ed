/*
 * Builds exceptions that carry HTTP 409 Conflict with an error code and a localized reason
 * supplier. Constructors that take no error code fall back to StandardErrorCode.ABORTED and chain
 * to the two that pass HttpStatus.CONFLICT to G5I18NResponseStatusException.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;

import org.springframework.http.HttpStatus;

public class ConflictStatusException
        extends G5I18NResponseStatusException {

    public ConflictStatusException(ILocalizedStringSupplier localizedReasonSupplier) {
        this(StandardErrorCode.ABORTED, localizedReasonSupplier);
    }


    public ConflictStatusException(ILocalizedStringSupplier localizedReasonSupplier, Throwable cause) {
        this(StandardErrorCode.ABORTED, localizedReasonSupplier, cause);
    }


    public ConflictStatusException(IErrorCode errorCode, ILocalizedStringSupplier localizedReasonSupplier) {
        super(HttpStatus.CONFLICT, errorCode, localizedReasonSupplier);
    }


    /**
     * The cause must be non-null here, or the superclass throws IllegalArgumentException after the
     * status has already been passed to the parent.
     */
    public ConflictStatusException(
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            Throwable cause) {
        super(HttpStatus.CONFLICT, errorCode, localizedReasonSupplier, cause);
    }
}
