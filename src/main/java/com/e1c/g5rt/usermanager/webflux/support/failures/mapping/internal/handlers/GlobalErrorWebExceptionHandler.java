/*
 * A highest-precedence WebFlux exception handler that turns any error into a JSON error response.
 * It reads the client's Accept-Language locales and asks the IExceptionTranslator for a
 * ResponseEntity. It then copies the status and headers onto the live response and streams the
 * body serialized by the injected ObjectMapper. Controller errors arrive wrapped by
 * GlobalErrorControllerAdvice: they are unwrapped, logged, and take headers from the translated
 * entity. Other errors take headers from any ResponseStatusException in their cause chain.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal.handlers;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IExceptionTranslator;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.RestErrorResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebExceptionHandler;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Глобальный обработчик исключений.
 */
@Component("UserManager.Server.ErrorWebExceptionHandler")
@Order(Ordered.HIGHEST_PRECEDENCE)
class GlobalErrorWebExceptionHandler implements WebExceptionHandler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalErrorWebExceptionHandler.class);

    private final IExceptionTranslator translator;
    private final ObjectMapper objectMapper;

    @Autowired
    GlobalErrorWebExceptionHandler(
            IExceptionTranslator translator,
            ObjectMapper objectMapper)
    {
        this.translator = translator;
        this.objectMapper = objectMapper;
    }

    @Nonnull
    @Override
    public Mono<Void> handle(ServerWebExchange exchange, Throwable exception)
    {
        List<Locale> clientLocales = getRequestedLocales(exchange);
        ServerHttpResponse response = exchange.getResponse();
        HttpHeaders responseHeaders = response.getHeaders();
        ResponseEntity<RestErrorResponse> responseEntity;
        // The wrapper marks a controller failure, so the real exception inside it is what gets
        // translated and logged.
        if (exception instanceof ControllerExceptionWrapperException)
        {
            Throwable realException = ((ControllerExceptionWrapperException) exception).getWrappedException();
            responseEntity = translator.createResponseEntity(realException, clientLocales, exchange);
            // Only 5xx statuses are logged at warn level; client errors such as 404 go to trace so
            // they do not flood the log.
            boolean warn = responseEntity.getStatusCode().is5xxServerError();
            logRequestProcessingException(exchange, realException, warn);
            responseHeaders.addAll(responseEntity.getHeaders());
        }
        else
        {
            responseEntity = translator.createResponseEntity(exception, clientLocales, exchange);
            // Outside controllers no logging happens here, and headers are gathered from the
            // exception chain instead of from the translated entity.
            copyHeaders(exception, responseHeaders);
        }

        response.setStatusCode(responseEntity.getStatusCode());
        // This is set after the headers are copied, so it replaces any Content-Type that came from
        // the entity or the exception.
        responseHeaders.setContentType(MediaType.APPLICATION_JSON);

        // Serialization is deferred until the response subscribes. If it fails, serializeToJson
        // returns a fixed fallback body rather than an error signal.
        Mono<DataBuffer> buf = Mono.fromSupplier(() -> serializeToJson(exchange, responseEntity.getBody()))
                .map(bodyStr -> bodyStr.getBytes(StandardCharsets.UTF_8))
                .map(bodyBytes -> response.bufferFactory()
                        .wrap(bodyBytes));

        // writeAndFlushWith takes a publisher of publishers, so the single buffer is wrapped in
        // Flux.just and flushed once it is written.
        return response.writeAndFlushWith(Flux.just(buf));
    }

    /**
     * Recurses down the cause chain. Headers from every ResponseStatusException found are
     * appended, outermost first, so a header present at several levels accumulates values.
     */
    private void copyHeaders(Throwable e, HttpHeaders responseHeaders)
    {
        if (e instanceof ResponseStatusException)
        {
            responseHeaders.addAll(((ResponseStatusException) e).getResponseHeaders());
        }

        if (e.getCause() != null)
        {
            copyHeaders(e.getCause(), responseHeaders);
        }
    }

    private String serializeToJson(ServerWebExchange exchange, RestErrorResponse r)
    {
        try
        {
            return objectMapper.writeValueAsString(r);
        }
        catch (JsonProcessingException e)
        {
            logRequestProcessingException(exchange, e, true);
            // A fixed INTERNAL body keeps the response valid JSON even when the real error body
            // cannot be serialized.
            return """
                    {
                      "error": {
                        "code": 13,
                        "message": "Error serialization produced an exception.",
                        "status": "INTERNAL"
                      }
                    }""";
        }
    }

    private void logRequestProcessingException(ServerWebExchange exchange, Throwable th, boolean warn)
    {
        // Three arguments fill two placeholders; SLF4J treats the trailing Throwable as the
        // exception and logs its stack trace.
        String format = "{}Request processing failed: {}";
        Object[] arguments = {exchange.getLogPrefix(), formatRequest(exchange.getRequest()), th};
        if (warn)
        {
            LOGGER.warn(format, arguments);
        }
        else
        {
            LOGGER.trace(format, arguments);
        }
    }

    private String formatRequest(ServerHttpRequest request)
    {
        String rawQuery = request.getURI().getRawQuery();
        // A "?" is added only when the raw query has text. For example, GET /users?id=5 formats as
        // HTTP GET "/users?id=5", and GET /users as HTTP GET "/users".
        String query = StringUtils.hasText(rawQuery) ? "?" + rawQuery : "";
        return "HTTP " + request.getMethod() + " \"" + request.getPath() + query + '\"';
    }

    @Nonnull
    private List<Locale> getRequestedLocales(ServerWebExchange exchange)
    {
        try
        {
            return exchange.getRequest()
                    .getHeaders()
                    .getAcceptLanguageAsLocales();
        }
        catch (IllegalArgumentException ex)
        {
            // A malformed Accept-Language header must not break error handling. It is logged, and
            // an empty list is returned, which leaves the translator with the English message
            // only.
            LOGGER.warn("Cannot parse requested {}: {}", HttpHeaders.ACCEPT_LANGUAGE, exchange.getRequest().getHeaders()
                    .get(HttpHeaders.ACCEPT_LANGUAGE), ex);
            return List.of();
        }
    }
}
