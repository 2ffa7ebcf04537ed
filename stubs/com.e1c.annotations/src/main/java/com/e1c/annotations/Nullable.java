// Stand-in for the vendor annotation com.e1c.annotations.Nullable.
package com.e1c.annotations;

import java.lang.annotation.Documented;

@Documented
public @interface Nullable {
}
