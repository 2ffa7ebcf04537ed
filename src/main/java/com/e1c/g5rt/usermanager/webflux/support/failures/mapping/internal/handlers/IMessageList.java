/*
 * Declares localizable messages for the exception handlers. Messages is the single instance
 * created by LocalizableFactory, and each method is backed by its Russian default text.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal.handlers;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

@Localizable
interface IMessageList
{
    IMessageList Messages = LocalizableFactory.create(IMessageList.class);

    @RuString("Метод не найден.")
    String methodNotFound();

    @RuString("Ошибка")
    String messageTag();
}
