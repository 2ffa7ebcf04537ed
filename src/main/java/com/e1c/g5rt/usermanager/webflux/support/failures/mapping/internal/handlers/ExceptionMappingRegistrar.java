/*
 * Registers how particular exceptions map to standard error codes in the shared ExceptionMapper.
 * Spring injects the mapper field and then calls afterPropertiesSet, which performs all
 * registrations in one pass. Framework exceptions get explicit codes. The project's localized
 * status exceptions are registered by class only, so their codes and messages are resolved by the
 * mapper.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal.handlers;

import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.BadRequestStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.ConflictStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.InternalServerErrorStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.NotFoundStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.ServiceUnavailableStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.UnauthorizedStatusException;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal.ExceptionMapper;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.codec.DecodingException;
import org.springframework.stereotype.Component;
import org.springframework.web.server.MethodNotAllowedException;

/**
 * Регистрация отображения различных исключений на {@link StandardErrorCode}.
 */
@Component("UserManager.Server.ExceptionMappingRegistrar")
class ExceptionMappingRegistrar implements InitializingBean
{
    @Autowired
    private ExceptionMapper mapper;

    @Override
    public void afterPropertiesSet()
    {
        // A disallowed HTTP method is reported as NOT_FOUND rather than as a method error. The
        // lambda ignores the exception and always supplies the localized "method not found" text.
        mapper.registerResponseStatusException(MethodNotAllowedException.class, StandardErrorCode.NOT_FOUND, e -> IMessageList.Messages.methodNotFound());
        // Request body decoding failures become INVALID_ARGUMENT, with no custom message supplier.
        mapper.register(DecodingException.class, StandardErrorCode.INVALID_ARGUMENT);

        // Each status exception class is passed without a code or message, so both come from the
        // mapper's localized status-exception handling.
        mapper.registerG5I18NResponseStatusException(BadRequestStatusException.class);
        mapper.registerG5I18NResponseStatusException(UnauthorizedStatusException.class);
        mapper.registerG5I18NResponseStatusException(NotFoundStatusException.class);
        mapper.registerG5I18NResponseStatusException(ConflictStatusException.class);
        mapper.registerG5I18NResponseStatusException(InternalServerErrorStatusException.class);
        mapper.registerG5I18NResponseStatusException(ServiceUnavailableStatusException.class);
    }
}
