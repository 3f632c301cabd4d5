/*
 * Selectable item that only carries a timestamp, which it returns through getSize. It is never
 * selected and has no path.
 */
package beltaza;

public class TimestampItem implements SelectableItem {

	private long timestamp;
	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setSelected(boolean selected) {}

	@Override
	public long getSize() {
		return timestamp;
	}

	@Override
	public String getPath() {
		return null;
	}
}
