/*
 * Empty interface with no members, usable only as a type marker.
 */
package beltaza;

public interface Marker3 {
}
