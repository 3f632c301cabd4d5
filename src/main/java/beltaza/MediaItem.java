package beltaza;

/**
 * A ringtone, notification or alarm sound read from MediaStore. path is the content URI of the
 * row and data the file behind it; getSize is the file size from MediaStore.
 */
public class MediaItem implements SelectableItem {

	private long mediaId;
	private String title;
	private String displayName;
	private String path;
	private String data;
	private long size;
	private String type;
	private String location;
	private String duration;
	private String addedDate;

	private boolean selected;

	public long getMediaId() {
		return mediaId;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * RINGTONE, NOTIFICATION or ALARM_ALERT.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
