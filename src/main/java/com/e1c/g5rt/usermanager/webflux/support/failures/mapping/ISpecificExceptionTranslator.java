package com.e1c.g5rt.usermanager.webflux.support.failures.mapping;

/**
 * Преобразует в ответ API исключения одного зарегистрированного класса и его наследников.
 */
public interface ISpecificExceptionTranslator extends IExceptionTranslator {
}
