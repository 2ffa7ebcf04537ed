/*
 * Extends Spring's ResponseStatusException so that an HTTP status travels with an error code, a
 * supplier that renders the reason in a requested locale, and optional response headers. Each of
 * the four constructors first passes the status, and the cause if given, to the parent, as Java
 * requires. It then throws IllegalArgumentException on any null argument before storing the
 * fields. The reason is never stored as text: getReason renders it in English and
 * getLocalizedReason renders it for a client's locale list, and neither result is cached. Headers
 * default to HttpHeaders.EMPTY and reach clients through getResponseHeaders.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.exceptions;

import com.e1c.annotations.Nonnull;
import com.e1c.g5.i18n.G5I18nSupplierTemplate;
import com.e1c.g5.i18n.ILocalizedStringSupplier;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class G5I18NResponseStatusException extends ResponseStatusException {
    /**
     * Source of the reason text, kept as a supplier so the text can be rendered on demand in
     * English or in the client's locale.
     */
    private final ILocalizedStringSupplier localizedReasonSupplier;
    /**
     * Read-only response headers. This is HttpHeaders.EMPTY when a constructor without a headers
     * argument was used.
     */
    private final HttpHeaders headers;
    private final IErrorCode errorCode;

    public G5I18NResponseStatusException(
        HttpStatus status,
        IErrorCode errorCode,
        ILocalizedStringSupplier localizedReasonSupplier) {
        super(status);

        if (errorCode == null) {
            throw new IllegalArgumentException("errorCode must not be null.");
        }

        if (localizedReasonSupplier == null) {
            throw new IllegalArgumentException("localizedReasonSupplier must not be null.");
        }

        this.errorCode =  errorCode;
        this.localizedReasonSupplier = localizedReasonSupplier;
        this.headers = HttpHeaders.EMPTY;
    }


    public G5I18NResponseStatusException(
            HttpStatus status,
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            HttpHeaders headers) {
        super(status);

        if (errorCode == null) {
            throw new IllegalArgumentException("errorCode must not be null.");
        }

        if (localizedReasonSupplier == null) {
            throw new IllegalArgumentException("localizedReasonSupplier must not be null.");
        }

        if (headers == null) {
            throw new IllegalArgumentException("headers must not be null");
        }

        this.errorCode =  errorCode;
        this.localizedReasonSupplier = localizedReasonSupplier;
        // The headers are wrapped read-only, so they cannot be changed through getResponseHeaders.
        this.headers = HttpHeaders.readOnlyHttpHeaders(headers);
    }


    public G5I18NResponseStatusException(
            HttpStatus status,
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            Throwable cause) {
        // The parent gets a null reason, and the text comes from the overridden getReason instead.
        super(status, null, cause);
        if (errorCode == null) {
            throw new IllegalArgumentException("errorCode must not be null.");
        }

        if (localizedReasonSupplier == null) {
            throw new IllegalArgumentException("localizedReasonSupplier must not be null.");
        }

        if (cause == null) {
            throw new IllegalArgumentException("cause must not be null.");
        }

        this.errorCode =  errorCode;
        this.localizedReasonSupplier = localizedReasonSupplier;
        this.headers = HttpHeaders.EMPTY;
    }


    public G5I18NResponseStatusException(
            HttpStatus status,
            IErrorCode errorCode,
            ILocalizedStringSupplier localizedReasonSupplier,
            HttpHeaders headers,
            Throwable cause) {
        super(status, null, cause);

        if (errorCode == null) {
            throw new IllegalArgumentException("errorCode must not be null.");
        }

        if (localizedReasonSupplier == null) {
            throw new IllegalArgumentException("localizedReasonSupplier must not be null.");
        }

        if (headers == null) {
            throw new IllegalArgumentException("headers must not be null");
        }

        if (cause == null) {
            throw new IllegalArgumentException("cause must not be null.");
        }

        this.errorCode =  errorCode;
        this.localizedReasonSupplier = localizedReasonSupplier;
        this.headers = HttpHeaders.readOnlyHttpHeaders(headers);
    }


    @Nonnull
    public IErrorCode getErrorCode() {
        return errorCode;
    }


    @Override
    @Nonnull
    public String getReason() {
        // Renders the reason with Locale.ENGLISH through the template. Nothing is cached, so each
        // call goes through the supplier again.
        return G5I18nSupplierTemplate.executeWithLocale(Locale.ENGLISH, localizedReasonSupplier);
    }


    public LocalizedMessage getLocalizedReason(List<Locale> locales) {
        // Chooses from the caller's ordered locale list. The returned LocalizedMessage records the
        // locale that was used, so a handler can check it, e.g. with isNotEnglish.
        return LocalizedMessage.getMessageForLocale(localizedReasonSupplier, locales);
    }


    /**
     * Not supported; always throws {@link UnsupportedOperationException}.
     *
     * @deprecated use {@link #getResponseHeaders()} instead
     */
    @Deprecated
    @Nonnull
    public final Map<String, String> getHeaders() {
        // Because this method is final, subclasses cannot bring this accessor back.
        throw new UnsupportedOperationException("getResponseHeaders must be used instead of getHeaders");
    }


    /**
     * Returns the response headers to be set on the client response.
     */
    @Override
    @Nonnull
    public final HttpHeaders getResponseHeaders() {
        // Returns the stored instance each time, which is HttpHeaders.EMPTY unless a headers
        // constructor was used. It is final, so subclasses cannot bypass the constructor's null
        // checks.
        return headers;
    }
}
