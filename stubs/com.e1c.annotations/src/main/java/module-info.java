// Stand-in for the vendor module com.e1c.annotations: nullness annotations that only document the code.
module com.e1c.annotations {
    exports com.e1c.annotations;
}
