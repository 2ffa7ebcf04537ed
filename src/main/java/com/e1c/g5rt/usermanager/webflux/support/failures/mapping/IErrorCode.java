/*
 * Describes an API error as a numeric code, its title and the HTTP status of its response. The
 * static factory of builds such a value from three given parts.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping;

import com.e1c.annotations.Nonnull;

import org.springframework.http.HttpStatus;

/**
 * Код ошибки API: число, его название и HTTP-статус ответа.
 */
public interface IErrorCode {
    int getCode();

    @Nonnull
    String getCodeTitle();

    @Nonnull
    HttpStatus getHttpStatus();

    @Nonnull
    static IErrorCode of(int code, String codeTitle, HttpStatus status) {
        // Each call makes a new anonymous instance that returns the given values. It does not
        // override equals, so two codes with equal parts are still different objects.
        return new IErrorCode() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getCodeTitle() {
                return codeTitle;
            }

            @Override
            public HttpStatus getHttpStatus() {
                return status;
            }
        };
    }
}
