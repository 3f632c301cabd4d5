/*
 * One permission row: display text, granted flag, type code and enabled state.
 */
package beltaza;

public class PermissionItem extends ModulationItem {
    public String title;
    public String description;
    public boolean granted;
    public int type2;
    public boolean enabled;
}
