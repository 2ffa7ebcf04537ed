/*
 * Keeps a concurrent map from exception class to translator and turns thrown exceptions into error
 * responses. The translator is the one registered for the exception's own class or its nearest
 * registered superclass; if none is found, a translator for unregistered exceptions is used. The
 * register methods build the fitting kind of translator: fixed error codes for ordinary
 * exceptions, response status translators for ResponseStatusException and
 * G5I18NResponseStatusException subclasses, or a translator supplied by the caller. Each class can
 * hold only one translator until it is unregistered. The class also supplies the default mapping
 * from HTTP status to standard error code used by the response status translator.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.G5I18NResponseStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IExceptionMapper;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IExceptionTranslator;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.ISpecificExceptionTranslator;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.RestErrorResponse;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.ServerWebInputException;

/**
 * Runtime exceptions to API error response mapper.
 */
@Component("UserManager.ExceptionMapper")
public class ExceptionMapper
        implements IExceptionMapper, IExceptionTranslator {

    /**
     * Shared fallback for exceptions that have no registered class in their hierarchy below
     * Throwable.
     */
    private static final ISpecificExceptionTranslator DEFAULT = new UnregisteredExceptionTranslator();
    /**
     * Response status translator without a fixed code. Its error code is taken from G5I18N
     * exceptions or derived from the HTTP status.
     */
    private static final ISpecificExceptionTranslator RSE = new ResponseStatusExceptionTranslator();

    private final ServerWebInputExceptionTranslator webInputExceptionTranslator;
    private final ConcurrentHashMap<
            Class<? extends Throwable>,
            ISpecificExceptionTranslator> map;

    public ExceptionMapper() {
        // Given this mapper so that, for input failures caused by a conversion error, the nested
        // cause is translated through the same map.
        webInputExceptionTranslator = new ServerWebInputExceptionTranslator(this);
        // Preloaded entries. ServerWebInputException extends ResponseStatusException, and lookup
        // goes from the most specific class upward, so input exceptions reach their own translator
        // and all other response status exceptions reach RSE. Because these keys are present,
        // registering either class again fails with IllegalStateException.
        map = new ConcurrentHashMap<>(Map.of(
                ResponseStatusException.class,
                RSE,
                ServerWebInputException.class,
                webInputExceptionTranslator));
    }

    @Override
    public void register(Class<? extends Throwable> clazz, IErrorCode code) {
        checkArgNotNull(clazz, "clazz must not be null");
        // Response status exceptions carry their own status and headers. They must go through
        // registerResponseStatusException or registerG5I18NResponseStatusException instead.
        checkClassNotResponseStatusException(clazz);
        checkArgNotNull(code, "code must not be null");
        registerInternal(clazz, code, null);
    }

    @Override
    public void register(
            Class<? extends Throwable> clazz,
            IErrorCode code,
            BiConsumer<ServerWebExchange, Throwable> mutator) {
        checkArgNotNull(clazz, "clazz must not be null");
        checkClassNotResponseStatusException(clazz);
        checkArgNotNull(code, "code must not be null");
        checkArgNotNull(mutator, "mutator must not be null");
        registerInternal(clazz, code, mutator);
    }

    @Override
    public void register(Class<? extends Throwable> clazz, ISpecificExceptionTranslator translator) {
        checkArgNotNull(clazz, "clazz must not be null");
        checkClassNotResponseStatusException(clazz);
        checkArgNotNull(translator, "translator must not be null");
        registerInternal(clazz, translator);
    }

    /**
     * Maps a ResponseStatusException subclass to a fixed error code, while the HTTP status and
     * headers still come from each thrown exception. The optional supplier yields the text offered
     * as the localized message; without it no localized message is added.
     */
    public void registerResponseStatusException(
            Class<? extends ResponseStatusException> clazz,
            IErrorCode code,
            @Nullable Function<? super ResponseStatusException, String> messageSupplier) {
        checkArgNotNull(clazz, "clazz must not be null");
        checkArgNotNull(code, "code must not be null");
        // G5I18N exceptions carry their own error code and localized reason, so they use
        // registerG5I18NResponseStatusException instead.
        checkClassNotG5I18NResponseStatusException(clazz);
        registerInternal(clazz, code, messageSupplier);
    }

    /**
     * Registers a translator that takes both the error code and the localized reason from the
     * thrown exception itself.
     */
    public void registerG5I18NResponseStatusException(Class<? extends G5I18NResponseStatusException> clazz) {
        checkArgNotNull(clazz, "clazz must not be null");
        registerInternal(clazz);
    }

    @Override
    public void unregister(Class<? extends Throwable> clazz) {
        checkArgNotNull(clazz, "clazz must not be null");
        // Removes only the exact class key. Subclasses registered separately stay, and the
        // preloaded entries can be removed too.
        map.remove(clazz);
    }

    @Override
    @Nonnull
    public ResponseEntity<RestErrorResponse> createResponseEntity(Throwable e, List<Locale> clientLocales, ServerWebExchange exchange) {
        if (e == null) {
            throw new IllegalArgumentException("Exception must not be null");
        }
        if (clientLocales == null) {
            throw new IllegalArgumentException("clientLocales must not be null");
        }
        if (exchange == null) {
            throw new IllegalArgumentException("ServerWebExchange must not be null");
        }
        // Nulls are rejected before lookup because the chosen translator may write headers to the
        // exchange's response.
        return getTranslator(e)
                .createResponseEntity(e, clientLocales, exchange);
    }

    @Override
    public boolean isCategorizedAsInternalError(Throwable e) {
        if (e == null) {
            throw new IllegalArgumentException("Exception must not be null");
        }
        // Categorization uses the same lookup as response creation, so both agree on which
        // translator handles an exception.
        return getTranslator(e).isCategorizedAsInternalError(e);
    }

    @Nonnull
    private ISpecificExceptionTranslator getTranslator(Throwable e) {
        // First check for direct class match
        ISpecificExceptionTranslator translator = this.map.get(e.getClass());
        if (translator != null) {
            return translator;
        }

        // Check for superclass match
        Class<?> eclass = e.getClass().getSuperclass();
        // Walks up from the direct superclass, so the nearest registered ancestor wins. For
        // example, an IllegalStateException with only RuntimeException registered gets
        // RuntimeException's translator. A translator registered for Throwable itself is found
        // only by the direct match above, never by this walk.
        while (eclass != Throwable.class) {
            translator = this.map.get(eclass);
            if (translator != null) {
                return translator;
            }
            eclass = eclass.getSuperclass();
        }

        // Reached when no class from the exception's own class up to, but not including, Throwable
        // is registered.
        return DEFAULT;
    }

    private void registerInternal(
            Class<? extends Throwable> clazz,
            IErrorCode code,
            @Nullable BiConsumer<ServerWebExchange, Throwable> mutator) {
        ISpecificExceptionTranslator t =
                new DefaultExceptionTranslator(code, mutator);
        // putIfAbsent makes the check and the insert one atomic step. Of two concurrent
        // registrations for the same class exactly one succeeds, and an existing translator is
        // never replaced.
        if (this.map.putIfAbsent(clazz, t) != null) {
            throw new IllegalStateException("Class " + clazz.getName() + " already associated with a translator.");
        }
    }

    private void registerInternal(
            Class<? extends ResponseStatusException> clazz,
            IErrorCode code,
            @Nullable Function<? super ResponseStatusException, String> messageSupplier) {
        ISpecificExceptionTranslator t =
                new ResponseStatusExceptionTranslator(code, messageSupplier);
        if (this.map.putIfAbsent(clazz, t) != null) {
            throw new IllegalStateException("Class " + clazz.getName() + " already associated with a translator.");
        }
    }

    private void registerInternal(
            Class<? extends G5I18NResponseStatusException> clazz) {
        // No fixed code or supplier: the code and localized reason are read from each G5I18N
        // exception when it is translated.
        ISpecificExceptionTranslator t =
                new ResponseStatusExceptionTranslator();
        if (this.map.putIfAbsent(clazz, t) != null) {
            throw new IllegalStateException("Class " + clazz.getName() + " already associated with a translator.");
        }
    }


    private void registerInternal(
            Class<? extends Throwable> clazz,
            ISpecificExceptionTranslator translator) {
        if (this.map.putIfAbsent(clazz, translator) != null) {
            throw new IllegalStateException("Class " + clazz.getName() + " already associated with a translator.");
        }
    }

    private static void checkArgNotNull(Object arg, String msg) {
        if (arg == null) {
            throw new IllegalArgumentException(msg);
        }
    }

    private static void checkClassNotResponseStatusException(Class<? extends Throwable> e) {
        // isAssignableFrom also matches subclasses, so ServerWebInputException is refused here as
        // well.
        if (ResponseStatusException.class.isAssignableFrom(e)) {
            throw new IllegalArgumentException("This method can't be used with " +
                    "ResponseStatusException. Use another signature.");
        }
    }

    private static void checkClassNotG5I18NResponseStatusException(Class<? extends Throwable> e) {
        if (G5I18NResponseStatusException.class.isAssignableFrom(e)) {
            throw new IllegalArgumentException("This method can't be used with " +
                    "G5I18NResponseStatusExceptions. Use another signature.");
        }
    }

    /**
     * Rules for default mapping of HTTP status codes to our codes. Conflict {@link HttpStatus#CONFLICT} renders
     * to {@link StandardErrorCode#ABORTED}.
     */
    @Nonnull
    static IErrorCode getDefaultErrorCodeForHttpStatus(HttpStatus status) {
        // Checked explicitly because switching on a null enum throws NullPointerException.
        if (status == null) {
            throw new IllegalArgumentException("status must not be null.");
        }

        // Explicitly listed statuses come first. For example, 409 CONFLICT gives ABORTED and 504
        // GATEWAY_TIMEOUT gives DEADLINE_EXCEEDED.
        switch (status) {
            case BAD_REQUEST:
                return StandardErrorCode.INVALID_ARGUMENT;
            case UNAUTHORIZED:
                return StandardErrorCode.UNAUTHENTICATED;
            case FORBIDDEN:
                return StandardErrorCode.PERMISSION_DENIED;
            case NOT_FOUND:
                return StandardErrorCode.NOT_FOUND;
            case CONFLICT:
                return StandardErrorCode.ABORTED;
            case TOO_MANY_REQUESTS:
                return StandardErrorCode.RESOURCE_EXHAUSTED;
            case INTERNAL_SERVER_ERROR:
                return StandardErrorCode.INTERNAL;
            case NOT_IMPLEMENTED:
                return StandardErrorCode.UNIMPLEMENTED;
            case SERVICE_UNAVAILABLE:
                return StandardErrorCode.UNAVAILABLE;
            case GATEWAY_TIMEOUT:
                return StandardErrorCode.DEADLINE_EXCEEDED;
        }

        // Customized rules for different families of HTTP statuses
        if (status.is4xxClientError()) {
            // Any other 4xx status, for example 405 METHOD_NOT_ALLOWED, is treated as an invalid
            // argument.
            return StandardErrorCode.INVALID_ARGUMENT;
        }
        if (status.is5xxServerError()) {
            // Other 5xx statuses such as 502 BAD_GATEWAY map to INTERNAL. Statuses outside both
            // families, for example 302 FOUND, fall through to INTERNAL as well.
            return StandardErrorCode.INTERNAL;
        }

        // Fall back to INTERNAL for any other status
        return StandardErrorCode.INTERNAL;
    }
}
