/*
 * Declares localizable user-facing messages with Russian text from annotations, reached through
 * the shared Messages instance that LocalizableFactory creates.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

@Localizable
interface IMessageList
{
    IMessageList Messages = LocalizableFactory.create(IMessageList.class);

    @RuString("Внутренняя ошибка сервера. Обратитесь к администратору.")
    String error_contact_administrator();
}
