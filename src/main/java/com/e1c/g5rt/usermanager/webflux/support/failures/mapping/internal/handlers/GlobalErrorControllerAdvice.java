/*
 * Catches every throwable raised in REST controllers and re-emits it wrapped in
 * ControllerExceptionWrapperException. The wrapper lets GlobalErrorWebExceptionHandler recognise
 * controller failures, log them, and translate the original exception.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal.handlers;

import com.e1c.annotations.Nonnull;

import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * Предназначен для обработки исключений, возникших в {@link org.springframework.web.bind.annotation.RestController}.
 */
@Component("UserManager.Server.GlobalExceptionHandler")
@RestControllerAdvice
class GlobalErrorControllerAdvice
{
    @ExceptionHandler(Throwable.class)
    @Nonnull
    public Mono<Void> onException(ServerWebExchange exchange, Throwable e)
    {
        return Mono.error(new ControllerExceptionWrapperException(e));
    }
}
