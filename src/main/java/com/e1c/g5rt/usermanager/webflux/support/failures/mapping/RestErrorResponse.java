/*
 * Immutable error body made through a nested builder that starts from a required error code and
 * optionally takes a cause, an English message, a localized message and its locale. Getters take
 * the code number and title from the error code and render the locale as a language tag. The cause
 * chain is scanned to detect request payloads that failed JSON decoding.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Locale;

import org.springframework.core.codec.DecodingException;

/**
 * API error response: the error code, the English message and, optionally, its localized text.
 */
public final class RestErrorResponse {
    private final IErrorCode code;
    @Nullable
    private final Throwable cause;
    @Nullable
    private final String message;
    @Nullable
    private final String localizedMessage;
    @Nullable
    private final Locale locale;

    private RestErrorResponse(Builder builder) {
        this.code = builder.code;
        this.cause = builder.cause;
        this.message = builder.message;
        this.localizedMessage = builder.localizedMessage;
        this.locale = builder.locale;
    }

    @Nonnull
    public static Builder builder(IErrorCode code) {
        return new Builder(code);
    }

    /**
     * Code and status title both come from the one IErrorCode given to builder, so they cannot
     * disagree.
     */
    public int getCode() {
        return code.getCode();
    }

    @Nonnull
    public String getStatus() {
        return code.getCodeTitle();
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getLocalizedMessage() {
        return localizedMessage;
    }

    @Nullable
    public String getLanguageTag() {
        // A null locale gives a null tag; a locale built from "ru-RU" gives "ru-RU".
        return locale == null ? null : locale.toLanguageTag();
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    public boolean isIncorrectJsonPayload() {
        return findJsonDecodingException() != null;
    }

    @Nullable
    public String getIncorrectJsonPayloadCauseMessage() {
        Throwable e = findJsonDecodingException();
        // Returns the DecodingException's own message, not that of the wrapped Jackson exception.
        return e == null ? null : e.getMessage();
    }

    @Nullable
    private Throwable findJsonDecodingException() {
        // Walks from the stored cause down through getCause(); a match needs a DecodingException
        // whose direct cause is a JsonProcessingException, so a JsonProcessingException alone or
        // under another wrapper is not found. A null cause gives null.
        for (Throwable e = cause; e != null; e = e.getCause()) {
            if (e instanceof DecodingException && e.getCause() instanceof JsonProcessingException) {
                return e;
            }
        }
        return null;
    }

    /**
     * Setters return the builder for chaining; build copies the current values, so setter calls
     * after build do not change an already built response.
     */
    public static final class Builder {
        private final IErrorCode code;
        private Throwable cause;
        private String message;
        private String localizedMessage;
        private Locale locale;

        private Builder(IErrorCode code) {
            this.code = code;
        }

        @Nonnull
        public Builder setCause(@Nullable Throwable cause) {
            this.cause = cause;
            return this;
        }

        @Nonnull
        public Builder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        @Nonnull
        public Builder setLocalizedMessage(@Nullable String localizedMessage) {
            this.localizedMessage = localizedMessage;
            return this;
        }

        @Nonnull
        public Builder setLocale(@Nullable Locale locale) {
            this.locale = locale;
            return this;
        }

        @Nonnull
        public RestErrorResponse build() {
            return new RestErrorResponse(this);
        }
    }
}
