// Stand-in for the vendor interface IInstanceProperties; the service that hosts the library supplies the bean.
package com.e1c.chassis.app.instance.api;

public interface IInstanceProperties {
    boolean showFailureDetailsToUser();
}
