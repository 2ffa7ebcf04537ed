/*
 * Jackson module, published as a Spring component, that writes RestErrorResponse through
 * RestResponseSerializer configured with the instance properties. It also hides
 * getMostSpecificCause on Spring's nested runtime exceptions during serialization.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import com.e1c.chassis.app.instance.api.IInstanceProperties;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.RestErrorResponse;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.NestedRuntimeException;
import org.springframework.stereotype.Component;

@Component("UserManager.RestErrorResponseModule")
public class RestErrorResponseModule extends SimpleModule {

    @Autowired
    public RestErrorResponseModule(
            IInstanceProperties properties) {
        super("RestErrorResponseModule");
        addSerializer(RestErrorResponse.class, new RestResponseSerializer(properties));
        // The mix-in applies JsonIgnore to that getter without changing NestedRuntimeException
        // itself.
        setMixInAnnotation(NestedRuntimeException.class, INestedRuntimeExceptionMixIn.class);
    }
}
