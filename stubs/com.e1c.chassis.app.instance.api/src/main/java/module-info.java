// Stand-in for the vendor module com.e1c.chassis.app.instance.api: the settings of a service instance.
module com.e1c.chassis.app.instance.api {
    exports com.e1c.chassis.app.instance.api;
}
