package beltaza;

/**
 * An entry of a send list that the user can select: a file, an app, a record or a folder. The
 * adapters and the send center keep the selection on the item itself and add up getSize.
 */
public interface SelectableItem {

	long getSize();

	String getPath();

	boolean isSelected();

	void setSelected(boolean selected);

	/**
	 * Same flag as setSelected; the resend screen restores earlier choices through it.
	 */
	default void setChecked(boolean checked) {
		setSelected(checked);
	}

	/**
	 * Identifies the same entry across two loads of a list, so a reload keeps the selection.
	 */
	default String getKey() {
		return getPath();
	}
}
