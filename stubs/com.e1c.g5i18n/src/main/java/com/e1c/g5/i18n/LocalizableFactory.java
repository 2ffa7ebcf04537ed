// Stand-in for the vendor class com.e1c.g5.i18n.LocalizableFactory: Russian from @RuString, English from
// <interface name>.properties, in the language in force on the current thread.
package com.e1c.g5.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Properties;

public final class LocalizableFactory {
    private static final Locale RUSSIAN = new Locale("ru");

    private LocalizableFactory() {
    }

    public static <T> T create(Class<T> messages) {
        Properties english = new Properties();
        try (InputStream in = messages.getResourceAsStream("/" + messages.getName().replace('.', '/') + ".properties")) {
            if (in != null) {
                english.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return messages.cast(Proxy.newProxyInstance(
                messages.getClassLoader(),
                new Class<?>[] {messages},
                (proxy, method, args) -> text(method, english)));
    }

    private static String text(Method method, Properties english) {
        RuString russian = method.getAnnotation(RuString.class);
        for (Locale locale : G5I18nLocaleTemplate.requested()) {
            if (russian != null && RUSSIAN.getLanguage().equals(locale.getLanguage())) {
                G5I18nLocaleTemplate.produced(RUSSIAN);
                return russian.value();
            }
            if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
                break;
            }
        }
        G5I18nLocaleTemplate.produced(Locale.ENGLISH);
        return english.getProperty(method.getName());
    }
}
