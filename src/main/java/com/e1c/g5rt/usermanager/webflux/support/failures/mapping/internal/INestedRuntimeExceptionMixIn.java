package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Jackson mix-in that keeps the most specific cause of a NestedRuntimeException out of serialization.
 */
public interface INestedRuntimeExceptionMixIn {
    /**
     * Must keep the exact signature of NestedRuntimeException's method, or Jackson cannot match
     * it.
     */
    @JsonIgnore
    Throwable getMostSpecificCause();
}
