/*
 * Base data model for modulation items, with a link to another item and a sub-model type code.
 */
package beltaza;

public abstract class ModulationItem {

	public ModulationItem next;
	/** 子模型的类型(如果有) */
	public int type;
}
