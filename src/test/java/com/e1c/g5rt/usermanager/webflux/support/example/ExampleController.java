/*
 * A test controller that turns a failure name into a thrown exception, so tests can see how each
 * exception is answered. GET takes the name from the path and POST takes it from a JSON body; both
 * end in the same switch. The class annotation maps PreconditionFailedException to 9
 * FAILED_PRECONDITION with 400. The constructor registers QuotaExceededException with the mapper
 * when Spring builds the bean, so the mapping is in place before the first request.
 */
package com.e1c.g5rt.usermanager.webflux.support.example;

import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.BadRequestStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.ConflictStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.InternalServerErrorStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.NotFoundStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.ServiceUnavailableStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.UnauthorizedStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.ApplicationExceptionMapping;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.IExceptionMapper;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;

import java.time.Duration;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Raises the failure that a request names.
 */
@RestController
@ApplicationExceptionMapping(
        exception = ExampleController.PreconditionFailedException.class,
        code = 9,
        codeTitle = "FAILED_PRECONDITION",
        status = HttpStatus.BAD_REQUEST)
class ExampleController {
    ExampleController(IExceptionMapper mapper) {
        // The callback receives the exchange and the exception, and sets Retry-After to 1 on the
        // response being answered.
        mapper.register(QuotaExceededException.class, StandardErrorCode.RESOURCE_EXHAUSTED,
                (exchange, e) -> exchange.getResponse().getHeaders().set(HttpHeaders.RETRY_AFTER, "1"));
    }

    @GetMapping("/failures/{kind}")
    String fail(@PathVariable String kind) {
        // Every branch throws, so no String is ever returned; any unknown name falls to default
        // and gives 404.
        switch (kind) {
            case "bad-request":
                throw new BadRequestStatusException(() -> "The request is wrong.");
            case "unauthorized":
                // The list supplies the WWW-Authenticate challenge, which the test expects as
                // Bearer.
                throw new UnauthorizedStatusException(() -> "Sign in first.", List.of("Bearer"));
            case "conflict":
                throw new ConflictStatusException(() -> "The state has changed.");
            case "internal":
                // No message is given; the answer's text comes from the library's administrator
                // message.
                throw new InternalServerErrorStatusException();
            case "unavailable":
                // The 30-second duration comes back as Retry-After: 30.
                throw new ServiceUnavailableStatusException(() -> "Try again later.", Duration.ofSeconds(30));
            case "unregistered":
                // A plain JDK exception with no mapping, used to reach the INTERNAL fallback.
                throw new IllegalStateException("Nobody mapped this.");
            case "annotated":
                throw new PreconditionFailedException();
            case "registered":
                throw new QuotaExceededException();
            default:
                throw new NotFoundStatusException(() -> "No failure named " + kind + ".");
        }
    }

    @PostMapping("/failures")
    String fail(@RequestBody FailureRequest request) {
        return fail(request.kind);
    }

    /**
     * Jackson fills the public field from the JSON property kind. If the body has no kind, the
     * field stays null and switching on it throws NullPointerException.
     */
    static class FailureRequest {
        public String kind;
    }

    /**
     * Mapped only through the annotation on the enclosing controller.
     */
    static class PreconditionFailedException extends RuntimeException {
        PreconditionFailedException() {
            super("The precondition does not hold.");
        }
    }

    /**
     * Mapped only through the registration in the controller's constructor.
     */
    static class QuotaExceededException extends RuntimeException {
        QuotaExceededException() {
            super("The quota is used up.");
        }
    }
}
