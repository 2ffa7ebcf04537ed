/**
 * Declares the module that exports the failure mapping and exception packages and keeps the
 * internal mapping packages unexported. It also opens packages for reflection by Spring, Jackson
 * and the g5i18n module.
 */
module com.e1c.g5rt.usermanager.webflux.support {
    // Transitive requires make these modules readable to any module that reads this one, because
    // the exported types use them, e.g. spring.web for ResponseStatusException.
    requires transitive com.e1c.annotations;
    requires transitive com.e1c.jcip.annotations;

    requires transitive com.e1c.g5i18n;
    requires transitive com.e1c.chassis.gears;

    requires com.e1c.chassis.app.instance.api;

    requires transitive spring.beans;
    requires spring.context;
    requires transitive spring.core;
    requires transitive spring.web;
    requires spring.webflux;

    requires org.slf4j;
    requires com.google.common;
    requires transitive reactor.core;
    requires com.fasterxml.jackson.databind;
    requires com.fasterxml.jackson.annotation;
    requires com.fasterxml.jackson.core;

    exports com.e1c.g5rt.usermanager.webflux.support.failures.mapping;
    exports com.e1c.g5rt.usermanager.webflux.support.failures.exceptions;

    opens com.e1c.g5rt.usermanager.webflux.support.failures.mapping to spring.context, spring.beans, spring.core, com.fasterxml.jackson.databind;
    // These packages are opened but not exported, so they are reached only through reflection, by
    // Spring and g5i18n.
    opens com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal to spring.context, spring.beans, spring.core, com.e1c.g5i18n;
    opens com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal.handlers to spring.context, spring.beans, spring.core, spring.webflux, com.e1c.g5i18n;
    opens com.e1c.g5rt.usermanager.webflux.support.failures.exceptions to com.fasterxml.jackson.databind, com.e1c.g5i18n;
}
