/*
 * Builds exceptions that carry HTTP 500 with an error code and a reason supplier, filling in
 * defaults for whichever is omitted. The default code is StandardErrorCode.INTERNAL, and the
 * default reason is the method reference IMessageList.Messages::error_contact_administrator. Four
 * constructors chain to others through this(...), and the other four call
 * G5I18NResponseStatusException directly with HttpStatus.INTERNAL_SERVER_ERROR.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;

import org.springframework.http.HttpStatus;

public class InternalServerErrorStatusException
        extends G5I18NResponseStatusException {

    public InternalServerErrorStatusException() {
        this(StandardErrorCode.INTERNAL, IMessageList.Messages::error_contact_administrator);
    }


    public InternalServerErrorStatusException(ILocalizedStringSupplier localizedReasonSupplier) {
        this(StandardErrorCode.INTERNAL, localizedReasonSupplier);
    }


    public InternalServerErrorStatusException(ILocalizedStringSupplier localizedReasonSupplier, Throwable cause) {
        this(StandardErrorCode.INTERNAL, localizedReasonSupplier, cause);
    }


    /**
     * The cause is only attached to the exception. The reason text comes solely from the default
     * supplier, so nothing from the cause appears in it.
     */
    public InternalServerErrorStatusException(Throwable cause) {
        this(StandardErrorCode.INTERNAL, IMessageList.Messages::error_contact_administrator, cause);
    }


    public InternalServerErrorStatusException(IErrorCode errorCode, ILocalizedStringSupplier localizedReasonSupplier) {
        super(HttpStatus.INTERNAL_SERVER_ERROR, errorCode, localizedReasonSupplier);
    }


    public InternalServerErrorStatusException(IErrorCode errorCode) {
        super(HttpStatus.INTERNAL_SERVER_ERROR, errorCode, IMessageList.Messages::error_contact_administrator);
    }


    public InternalServerErrorStatusException(
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            Throwable cause) {
        super(HttpStatus.INTERNAL_SERVER_ERROR, errorCode, localizedReasonSupplier, cause);
    }


    /**
     * The cause must be non-null, or the superclass throws IllegalArgumentException.
     */
    public InternalServerErrorStatusException(
            IErrorCode errorCode,
            Throwable cause) {
        super(HttpStatus.INTERNAL_SERVER_ERROR, errorCode, IMessageList.Messages::error_contact_administrator, cause);
    }

}
