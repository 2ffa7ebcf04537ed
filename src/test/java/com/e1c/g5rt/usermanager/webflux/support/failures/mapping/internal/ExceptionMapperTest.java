/*
 * Drives ExceptionMapper directly, with no Spring context, translating each exception against a
 * mock GET exchange. The tests check that registration refuses duplicates and
 * ResponseStatusException, and that a thrown class resolves to its nearest registered superclass.
 * They also check that unknown statuses fall back to their family's code, that web input failures
 * are judged by their nested cause, and that the annotation post-processor registers each
 * annotated class once.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.ApplicationExceptionMapping;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.RestErrorResponse;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.TypeMismatchException;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.web.server.MockServerWebExchange;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.ServerWebInputException;

class ExceptionMapperTest {
    /**
     * JUnit creates a new test instance for each test, so registrations never carry over between
     * tests.
     */
    private final ExceptionMapper mapper = new ExceptionMapper();

    @Test
    void registrationRefusesDuplicatesAndResponseStatusExceptions() {
        mapper.register(BaseException.class, StandardErrorCode.ABORTED);

        // Registering the same class a second time throws IllegalStateException instead of
        // replacing the first code.
        assertThrows(IllegalStateException.class, () -> mapper.register(BaseException.class, StandardErrorCode.INTERNAL));
        // Registering ResponseStatusException is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> mapper.register(ResponseStatusException.class, StandardErrorCode.INTERNAL));
    }

    /**
     * LeafException extends MiddleException, which extends BaseException. With both registered,
     * the nearer MiddleException wins and gives 400 INVALID_ARGUMENT. After unregistering it,
     * BaseException's ABORTED applies with 409. With neither registered, the fallback is 500
     * INTERNAL.
     */
    @Test
    void subclassUsesNearestRegisteredSuperclassUntilUnregistered() {
        mapper.register(BaseException.class, StandardErrorCode.ABORTED);
        mapper.register(MiddleException.class, StandardErrorCode.INVALID_ARGUMENT);

        assertAnswer(HttpStatus.BAD_REQUEST, StandardErrorCode.INVALID_ARGUMENT, translate(new LeafException()));

        mapper.unregister(MiddleException.class);
        assertAnswer(HttpStatus.CONFLICT, StandardErrorCode.ABORTED, translate(new LeafException()));

        mapper.unregister(BaseException.class);
        assertAnswer(HttpStatus.INTERNAL_SERVER_ERROR, StandardErrorCode.INTERNAL, translate(new LeafException()));
    }

    @Test
    void registeredTranslatorAnswersForItsClass() {
        // The translator's own code, UNAVAILABLE, decides the answer, so BaseException gets 503.
        var translator = new DefaultExceptionTranslator(StandardErrorCode.UNAVAILABLE, null);
        mapper.register(BaseException.class, translator);

        assertAnswer(HttpStatus.SERVICE_UNAVAILABLE, StandardErrorCode.UNAVAILABLE, translate(new BaseException()));
    }

    @Test
    void otherHttpStatusesGetCodeOfTheirFamily() {
        // 418 has no code of its own, so the 4xx family gives INVALID_ARGUMENT while the HTTP
        // status stays 418. 502 falls to INTERNAL as part of the 5xx family.
        assertAnswer(HttpStatus.I_AM_A_TEAPOT, StandardErrorCode.INVALID_ARGUMENT,
                translate(new ResponseStatusException(HttpStatus.I_AM_A_TEAPOT)));
        assertAnswer(HttpStatus.BAD_GATEWAY, StandardErrorCode.INTERNAL,
                translate(new ResponseStatusException(HttpStatus.BAD_GATEWAY)));
    }

    @Test
    void webInputWithConversionFailureAnswersByInnerCause() {
        mapper.register(BaseException.class, StandardErrorCode.ABORTED);
        var conversion = new ConversionFailedException(
                TypeDescriptor.valueOf(String.class), TypeDescriptor.valueOf(Integer.class), "x", new BaseException());
        // The input exception wraps a TypeMismatchException, which wraps a
        // ConversionFailedException, which wraps BaseException. The answer follows BaseException's
        // registration: 409 ABORTED.
        var input = new ServerWebInputException("bad", null, new TypeMismatchException("x", Integer.class, conversion));

        assertAnswer(HttpStatus.CONFLICT, StandardErrorCode.ABORTED, translate(input));
        // Without a nested cause, the input failure answers 400 INVALID_ARGUMENT.
        assertAnswer(HttpStatus.BAD_REQUEST, StandardErrorCode.INVALID_ARGUMENT,
                translate(new ServerWebInputException("bad")));
    }

    @Test
    void annotationOnResponseStatusExceptionIsRefused() {
        var postProcessor = new ApplicationExceptionMappingBeanPostProcessor(mapper);

        // The post-processor reads the annotation before the bean is created, and refuses one that
        // maps ResponseStatusException.
        assertThrows(IllegalArgumentException.class,
                () -> postProcessor.postProcessBeforeInstantiation(MapsResponseStatusException.class, "bean"));
    }

    @Test
    void annotatedClassIsRegisteredOnceForAllItsBeans() {
        var postProcessor = new ApplicationExceptionMappingBeanPostProcessor(mapper);

        // Two bean names for AnnotatedBean and one for its subclass would register BaseException
        // more than once. Because a duplicate registration throws, getting through all three calls
        // shows the mapping is registered only once.
        postProcessor.postProcessBeforeInstantiation(AnnotatedBean.class, "first");
        postProcessor.postProcessBeforeInstantiation(AnnotatedBean.class, "second");
        postProcessor.postProcessBeforeInstantiation(OtherAnnotatedBean.class, "other");

        assertAnswer(HttpStatus.CONFLICT, StandardErrorCode.ABORTED, translate(new BaseException()));
    }

    private ResponseEntity<RestErrorResponse> translate(Throwable e) {
        // Every translation uses an empty list and a mock exchange for GET /.
        return mapper.createResponseEntity(e, List.of(), MockServerWebExchange.from(MockServerHttpRequest.get("/")));
    }

    /**
     * The title is compared with the enum constant's name, and the code with its number.
     */
    private static void assertAnswer(HttpStatus status, StandardErrorCode code, ResponseEntity<RestErrorResponse> answer) {
        assertEquals(status, answer.getStatusCode());
        assertEquals(code.getCode(), answer.getBody().getCode());
        assertEquals(code.name(), answer.getBody().getStatus());
    }

    static class BaseException extends RuntimeException {
    }

    static class MiddleException extends BaseException {
    }

    static class LeafException extends MiddleException {
    }

    /**
     * Maps ResponseStatusException, which the post-processor has to refuse.
     */
    @ApplicationExceptionMapping(
            exception = ResponseStatusException.class, code = 9, codeTitle = "FAILED_PRECONDITION", status = HttpStatus.BAD_REQUEST)
    static class MapsResponseStatusException {
    }

    @ApplicationExceptionMapping(
            exception = BaseException.class, code = 10, codeTitle = "ABORTED", status = HttpStatus.CONFLICT)
    static class AnnotatedBean {
    }

    static class OtherAnnotatedBean extends AnnotatedBean {
    }
}
