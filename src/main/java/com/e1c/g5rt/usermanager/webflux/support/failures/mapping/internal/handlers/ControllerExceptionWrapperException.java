package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal.handlers;

/**
 * Используем в качестве маркера для более точной обработки исключений, возникших в {@link org.springframework.web.bind.annotation.RestController}
 */
class ControllerExceptionWrapperException extends RuntimeException
{
    /**
     * The original exception is kept only here. No cause is passed to super, so getCause() on the
     * wrapper returns null.
     */
    private final Throwable wrappedException;

    ControllerExceptionWrapperException(Throwable wrappedException)
    {
        this.wrappedException = wrappedException;
    }

    Throwable getWrappedException()
    {
        return wrappedException;
    }
}
