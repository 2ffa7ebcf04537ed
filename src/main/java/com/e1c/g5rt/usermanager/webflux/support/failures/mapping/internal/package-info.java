@ParametersAreNonnullByDefault
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import com.e1c.annotations.ParametersAreNonnullByDefault;
