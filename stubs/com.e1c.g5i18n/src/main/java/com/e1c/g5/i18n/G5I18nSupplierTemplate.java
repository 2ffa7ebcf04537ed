// Stand-in for the vendor class com.e1c.g5.i18n.G5I18nSupplierTemplate: runs a supplier with one language in force.
package com.e1c.g5.i18n;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public final class G5I18nSupplierTemplate {
    private G5I18nSupplierTemplate() {
    }

    public static String executeWithLocale(Locale locale, ILocalizedStringSupplier supplier) {
        return G5I18nLocaleTemplate.executeWithLocale(List.of(locale), supplier, new AtomicReference<>());
    }
}
