/*
 * Provides a concrete Marker2 that declares no members and holds no state.
 */
package beltaza;

public class PlaceholderApiImpl implements Marker2 {
}
