/*
 * Marker row that PermissionItemBuilder always places first in a permission list.
 */
package beltaza;

public class PermissionHeaderItem extends ModulationItem {
}
