/*
 * Declares no members; Startable extends it, so any Startable is also a Marker4.
 */
package beltaza;

public interface Marker4 {
}
