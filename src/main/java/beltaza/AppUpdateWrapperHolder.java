/*
 * Static slot for one Marker implementation; it stays null until something assigns it.
 */
package beltaza;

public class AppUpdateWrapperHolder {

    public static Marker impl;

}
