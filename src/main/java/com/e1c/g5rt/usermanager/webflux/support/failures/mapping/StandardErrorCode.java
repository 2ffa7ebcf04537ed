/*
 * Fixed set of error codes, each pairing a number with an HTTP status; the title reported through
 * IErrorCode is the constant's name, so NOT_FOUND yields code 5, title "NOT_FOUND" and HTTP 404.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping;

import com.e1c.annotations.Nonnull;

import org.springframework.http.HttpStatus;

/**
 * Стандартные коды ошибок, пронумерованные как канонические коды google.rpc.
 */
public enum StandardErrorCode implements IErrorCode {
    /**
     * The numbers are not contiguous: 1, 2, 6, 9, 11 and 15 have no constant here.
     */
    INVALID_ARGUMENT(3, HttpStatus.BAD_REQUEST),
    DEADLINE_EXCEEDED(4, HttpStatus.GATEWAY_TIMEOUT),
    NOT_FOUND(5, HttpStatus.NOT_FOUND),
    PERMISSION_DENIED(7, HttpStatus.FORBIDDEN),
    RESOURCE_EXHAUSTED(8, HttpStatus.TOO_MANY_REQUESTS),
    ABORTED(10, HttpStatus.CONFLICT),
    UNIMPLEMENTED(12, HttpStatus.NOT_IMPLEMENTED),
    INTERNAL(13, HttpStatus.INTERNAL_SERVER_ERROR),
    UNAVAILABLE(14, HttpStatus.SERVICE_UNAVAILABLE),
    UNAUTHENTICATED(16, HttpStatus.UNAUTHORIZED);

    private final int code;
    private final HttpStatus httpStatus;

    StandardErrorCode(int code, HttpStatus httpStatus) {
        this.code = code;
        this.httpStatus = httpStatus;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    @Nonnull
    public String getCodeTitle() {
        // Renaming a constant changes the title clients receive, because the title is name().
        return name();
    }

    @Override
    @Nonnull
    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
