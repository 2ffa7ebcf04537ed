/*
 * Pairs a reason text with the locale it was rendered in. Instances come only from
 * getMessageForLocale, since the constructor is private.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.exceptions;

import com.e1c.annotations.Nonnull;
import com.e1c.g5.i18n.G5I18nLocaleTemplate;
import com.e1c.g5.i18n.ILocalizedStringSupplier;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public final class LocalizedMessage {
    private final String message;
    private final Locale locale;

    @Nonnull
    public static LocalizedMessage getMessageForLocale(
        ILocalizedStringSupplier messageSupplier,
        List<Locale> locales) {
        // Holder passed to the template to receive the locale it picks from the list. It is read
        // after the call returns.
        var selectedLocale = new AtomicReference<Locale>();
        String message = G5I18nLocaleTemplate.executeWithLocale(locales, messageSupplier, selectedLocale);

        return new LocalizedMessage(message, selectedLocale.get());
    }

    private LocalizedMessage(String message, Locale locale) {
        this.message = message;
        this.locale = locale;
    }

    @Nonnull
    public String getMessage() {
        return message;
    }

    @Nonnull
    public Locale getLocale() {
        return locale;
    }

    public boolean isNotEnglish() {
        // Compares locales exactly. Locale.ENGLISH has no country, so a message rendered in en_US
        // also counts as not English.
        return !Locale.ENGLISH.equals(locale);
    }
}
