/*
 * Runs the example service on a random port and uses WebTestClient over HTTP to check the JSON
 * error body each failure produces: HTTP status, code, title, messages and headers. The cases
 * cover typed status exceptions, failures raised before any controller runs, unregistered
 * exceptions, localization by Accept-Language, and mappings added by annotation or by
 * registration. The nested class starts a second context with failure details switched on. Shared
 * checks sit in expectError, which returns the body spec so each case can chain its own JSON
 * paths.
 */
package com.e1c.g5rt.usermanager.webflux.support.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IExceptionTranslator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.codec.DecodingException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.web.server.MockServerWebExchange;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExampleApplicationTest {
    /**
     * Expected top-level message of the INTERNAL answers checked here; the Russian text shows up
     * only in details.
     */
    private static final String CONTACT_ADMINISTRATOR = "Internal server error. Please contact the administrator.";

    @Autowired
    private WebTestClient client;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Used once to translate an exception directly, with no HTTP round trip.
     */
    @Autowired
    private IExceptionTranslator translator;

    /**
     * Each route throws one typed exception. The code and title follow the HTTP status: 400 gives
     * 3 INVALID_ARGUMENT, 401 gives 16 UNAUTHENTICATED, 404 gives 5 NOT_FOUND, 409 gives 10
     * ABORTED, 500 gives 13 INTERNAL and 503 gives 14 UNAVAILABLE. The challenge and the 30-second
     * delay passed to the constructors come back as headers.
     */
    @Test
    void typedExceptionsAnswerTheirStatusCodeAndHeaders() {
        expectError(get("/failures/bad-request"), HttpStatus.BAD_REQUEST, 3, "INVALID_ARGUMENT")
                .jsonPath("$.error.message").isEqualTo("The request is wrong.");
        expectError(get("/failures/unauthorized").expectHeader().valueEquals(HttpHeaders.WWW_AUTHENTICATE, "Bearer"),
                HttpStatus.UNAUTHORIZED, 16, "UNAUTHENTICATED");
        // nothing-such reaches the switch's default branch, so the message echoes the unmatched
        // path segment.
        expectError(get("/failures/nothing-such"), HttpStatus.NOT_FOUND, 5, "NOT_FOUND")
                .jsonPath("$.error.message").isEqualTo("No failure named nothing-such.");
        // The POST body leads into the same switch, so conflict is answered just as it would be
        // over GET.
        expectError(client.post().uri("/failures").contentType(MediaType.APPLICATION_JSON)
                .bodyValue("{\"kind\": \"conflict\"}").exchange(), HttpStatus.CONFLICT, 10, "ABORTED");
        // InternalServerErrorStatusException is thrown without a message, yet the body still
        // carries the administrator text.
        expectError(get("/failures/internal"), HttpStatus.INTERNAL_SERVER_ERROR, 13, "INTERNAL")
                .jsonPath("$.error.message").isEqualTo(CONTACT_ADMINISTRATOR);
        expectError(get("/failures/unavailable").expectHeader().valueEquals(HttpHeaders.RETRY_AFTER, "30"),
                HttpStatus.SERVICE_UNAVAILABLE, 14, "UNAVAILABLE");
    }

    /**
     * These failures arise in routing or in body decoding, not in controller code, and still get
     * the same JSON error shape.
     */
    @Test
    void failuresOutsideControllersAreAnswered() {
        expectError(get("/no/such/path"), HttpStatus.NOT_FOUND, 5, "NOT_FOUND");
        // There is no DELETE mapping, so the HTTP status is 405 while the API code stays 5
        // NOT_FOUND. Because Accept-Language is ru, the first detail is in Russian.
        expectError(client.delete().uri("/failures/conflict").header(HttpHeaders.ACCEPT_LANGUAGE, "ru").exchange(),
                HttpStatus.METHOD_NOT_ALLOWED, 5, "NOT_FOUND")
                .jsonPath("$.error.details[0].message").isEqualTo("Метод не найден.");
        // The body {kind is not valid JSON, so decoding fails and the answer is 400 with an
        // IncorrectJsonPayload detail.
        expectError(client.post().uri("/failures").contentType(MediaType.APPLICATION_JSON).bodyValue("{kind").exchange(),
                HttpStatus.BAD_REQUEST, 3, "INVALID_ARGUMENT")
                .jsonPath("$.error.details[0].@type").isEqualTo("IncorrectJsonPayload");
        // Passes a bare DecodingException, an empty list and a mock GET exchange straight to the
        // translator, and expects 400 there as well.
        assertEquals(HttpStatus.BAD_REQUEST, translator.createResponseEntity(new DecodingException("unreadable"),
                List.of(), MockServerWebExchange.from(MockServerHttpRequest.get("/"))).getStatusCode());
    }

    /**
     * IllegalStateException has no mapping, so it becomes 13 INTERNAL with the generic message.
     * Details are empty because failure details are off in this context.
     */
    @Test
    void unregisteredExceptionHidesItsStack() {
        expectError(get("/failures/unregistered"), HttpStatus.INTERNAL_SERVER_ERROR, 13, "INTERNAL")
                .jsonPath("$.error.message").isEqualTo(CONTACT_ADMINISTRATOR)
                .jsonPath("$.error.details").isEmpty();
    }

    @Test
    void messageIsLocalizedByAcceptLanguage() {
        // ru-RU matches Russian by its language part, so the detail reports locale ru together
        // with the Russian text.
        expectError(get("/failures/internal", "ru-RU"), HttpStatus.INTERNAL_SERVER_ERROR, 13, "INTERNAL")
                .jsonPath("$.error.details[0].@type").isEqualTo("LocalizedMessage")
                .jsonPath("$.error.details[0].locale").isEqualTo("ru")
                .jsonPath("$.error.details[0].message").isEqualTo("Внутренняя ошибка сервера. Обратитесь к администратору.");
        // With English listed first, no localized detail is added, even though ru follows.
        expectError(get("/failures/internal", "en, ru"), HttpStatus.INTERNAL_SERVER_ERROR, 13, "INTERNAL")
                .jsonPath("$.error.details").isEmpty();
        // An unparsable Accept-Language value does not fail the request; it is answered with no
        // localized detail.
        expectError(get("/failures/internal", ";;=x"), HttpStatus.INTERNAL_SERVER_ERROR, 13, "INTERNAL")
                .jsonPath("$.error.details").isEmpty();
    }

    /**
     * PreconditionFailedException is mapped by the annotation on ExampleController.
     * QuotaExceededException is mapped by the constructor's registration, whose callback sets
     * Retry-After to 1.
     */
    @Test
    void applicationExceptionsAnswerTheirMappings() {
        expectError(get("/failures/annotated"), HttpStatus.BAD_REQUEST, 9, "FAILED_PRECONDITION");
        expectError(get("/failures/registered").expectHeader().valueEquals(HttpHeaders.RETRY_AFTER, "1"),
                HttpStatus.TOO_MANY_REQUESTS, 8, "RESOURCE_EXHAUSTED");
    }

    /**
     * DecodingException extends Spring's NestedRuntimeException, which exposes
     * getMostSpecificCause. The ObjectMapper bean must not write that property.
     */
    @Test
    void objectMapperLeavesOutMostSpecificCause() throws Exception {
        assertFalse(objectMapper.writeValueAsString(new DecodingException("unreadable")).contains("mostSpecificCause"));
    }

    /**
     * Its own SpringBootTest sets example.show-failure-details=true. This gives a separate
     * context, where the unregistered exception answers with a Stack detail.
     */
    @Nested
    @SpringBootTest(
            classes = ExampleApplication.class,
            webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
            properties = "example.show-failure-details=true")
    class WithFailureDetails {
        @Autowired
        private WebTestClient detailsClient;

        @Test
        void unregisteredExceptionShowsItsStack() {
            detailsClient.get().uri("/failures/unregistered").exchange()
                    .expectStatus().isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR)
                    .expectBody().jsonPath("$.error.details[0].@type").isEqualTo("Stack");
        }
    }

    /**
     * acceptLanguage is forwarded as the header's values; callers that pass no language send an
     * empty array.
     */
    private WebTestClient.ResponseSpec get(String uri, String... acceptLanguage) {
        return client.get().uri(uri).header(HttpHeaders.ACCEPT_LANGUAGE, acceptLanguage).exchange();
    }

    /**
     * Asserts the status, the JSON content type, $.error.code and the code title in
     * $.error.status. It returns the body spec so callers can chain further JSON paths.
     */
    private static WebTestClient.BodyContentSpec expectError(
            WebTestClient.ResponseSpec response, HttpStatus status, int code, String title) {
        return response.expectStatus().isEqualTo(status)
                .expectHeader().contentType(MediaType.APPLICATION_JSON)
                .expectBody()
                .jsonPath("$.error.code").isEqualTo(code)
                .jsonPath("$.error.status").isEqualTo(title);
    }
}
