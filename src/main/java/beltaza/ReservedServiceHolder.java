/*
 * Static slot for one Marker2 implementation; it is null until assigned.
 */
package beltaza;

public class ReservedServiceHolder {

    public static Marker2 impl;

}
