// Stand-in for the vendor module com.e1c.chassis.gears: required by the library, nothing in it is used.
module com.e1c.chassis.gears {
}
