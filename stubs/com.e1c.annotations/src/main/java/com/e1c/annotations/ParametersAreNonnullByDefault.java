// Stand-in for the vendor annotation com.e1c.annotations.ParametersAreNonnullByDefault.
package com.e1c.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.PACKAGE, ElementType.TYPE})
public @interface ParametersAreNonnullByDefault {
}
