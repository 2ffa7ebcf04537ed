// Stand-in for the vendor class com.e1c.g5.i18n.G5I18nLocaleTemplate: runs a supplier with requested languages in force.
package com.e1c.g5.i18n;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public final class G5I18nLocaleTemplate {
    private static final ThreadLocal<Request> IN_FORCE = new ThreadLocal<>();

    private G5I18nLocaleTemplate() {
    }

    public static String executeWithLocale(
            List<Locale> requested,
            ILocalizedStringSupplier supplier,
            AtomicReference<Locale> selected) {
        Request previous = IN_FORCE.get();
        Request request = new Request(requested);
        IN_FORCE.set(request);
        try {
            String text = supplier.get();
            selected.set(request.produced);
            return text;
        } finally {
            IN_FORCE.set(previous);
        }
    }

    static List<Locale> requested() {
        Request request = IN_FORCE.get();
        return request == null ? List.of() : request.locales;
    }

    static void produced(Locale locale) {
        Request request = IN_FORCE.get();
        if (request != null) {
            request.produced = locale;
        }
    }

    private static final class Request {
        private final List<Locale> locales;
        private Locale produced = Locale.ENGLISH;

        private Request(List<Locale> locales) {
            this.locales = locales;
        }
    }
}
