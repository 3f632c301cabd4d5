/*
 * A concrete ModulationItem that adds no fields of its own.
 */
package beltaza;

public class DefaultModulationItem extends ModulationItem {

	public DefaultModulationItem() {
		super();
	}
}
