// Stand-in for the vendor interface com.e1c.g5.i18n.ILocalizedStringSupplier.
package com.e1c.g5.i18n;

@FunctionalInterface
public interface ILocalizedStringSupplier {
    String get();
}
