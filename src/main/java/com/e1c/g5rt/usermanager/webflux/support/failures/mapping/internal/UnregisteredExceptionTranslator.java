/*
 * Turns any throwable into an HTTP 500 response. The body carries the INTERNAL standard error code
 * and an English message asking the user to contact the administrator. When the client's locales
 * select a non-English version of that message, the body also carries the localized text and its
 * locale. createResponseEntity builds the body through buildResponseInternal and ignores the
 * exchange, and every throwable is reported as an internal error.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5.i18n.G5I18nSupplierTemplate;
import com.e1c.g5rt.usermanager.webflux.support.failures.exceptions.LocalizedMessage;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.ISpecificExceptionTranslator;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.RestErrorResponse;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.StandardErrorCode;

import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.server.ServerWebExchange;

class UnregisteredExceptionTranslator implements ISpecificExceptionTranslator
{
    @Nonnull
    @Override
    public ResponseEntity<RestErrorResponse> createResponseEntity(Throwable e,
                                                                  List<Locale> clientLocales,
                                                                  @Nullable ServerWebExchange exchange)
    {
        RestErrorResponse r = buildResponseInternal(e, clientLocales);
        return new ResponseEntity<>(r, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @Override
    public boolean isCategorizedAsInternalError(Throwable e)
    {
        return true;
    }

    @Nonnull
    private RestErrorResponse buildResponseInternal(Throwable e, List<Locale> clientLocales)
    {
        // The English message is set unconditionally, so the body has a message even when the
        // client sent no usable Accept-Language locales.
        RestErrorResponse.Builder builder = RestErrorResponse.builder(StandardErrorCode.INTERNAL)
                .setCause(e)
                .setMessage(G5I18nSupplierTemplate.executeWithLocale(Locale.ENGLISH, IMessageList.Messages::error_contact_administrator));
        if (!clientLocales.isEmpty())
        {
            var localizedMessage = LocalizedMessage.getMessageForLocale(IMessageList.Messages::error_contact_administrator, clientLocales);
            // Localized fields are added only for a non-English result, so an English-preferring
            // client gets the base message alone and no duplicate.
            if (localizedMessage.isNotEnglish())
            {
                builder.setLocalizedMessage(localizedMessage.getMessage())
                        .setLocale(localizedMessage.getLocale());
            }
        }
        return builder.build();
    }
}
