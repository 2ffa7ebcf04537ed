// Stand-in for the vendor module com.e1c.g5i18n: localizable messages in English and Russian.
module com.e1c.g5i18n {
    exports com.e1c.g5.i18n;
}
