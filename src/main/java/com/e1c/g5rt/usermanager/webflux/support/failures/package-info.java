@ParametersAreNonnullByDefault
package com.e1c.g5rt.usermanager.webflux.support.failures;

import com.e1c.annotations.ParametersAreNonnullByDefault;
