/*
 * Describes one document file by its name, path, extension, size and modification time, plus a
 * selection flag. fromCursor fills it from a media-store files row and derives the extension from
 * the MIME type through a four-entry table, falling back to the path's extension when the type is
 * not in that table. The item then exports either as a CRLF BEGIN:EBOOK text record or as a JSON
 * object in which null Strings become empty strings.
 */
package beltaza;

import android.database.Cursor;
import android.provider.MediaStore.Files.FileColumns;

import net.minidev.json.JSONObject;

public class DocumentItem extends AbstractMediaItem implements SelectableItem {
	private String name;
	private String path;
	private String ext;
	private long size;
	private long updateTime;

	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Lists name, extension, path, size and update time in that order. A null String prints as the
	 * text null.
	 */
	public String toTextRecord() {
		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN:EBOOK\r\n");
		sb.append("NAME:").append(name).append("\r\n");
		sb.append("EXT:").append(ext).append("\r\n");
		sb.append("PATH:").append(path).append("\r\n");
		sb.append("SIZE:").append(size).append("\r\n");
		sb.append("UPDATETIME:").append(updateTime).append("\r\n");
		sb.append("END:EBOOK\r\n");
		return sb.toString();
	}

	@Override
	public String toString() {
		return toTextRecord();
	}

	@Override
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		obj.put("name", name != null ? name : "");
		obj.put("path", path != null ? path : "");
		obj.put("ext", ext != null ? ext : "");
		obj.put("size", size);
		obj.put("updateTime", updateTime);
		return obj.toJSONString();
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Reads the current row only. DATA is read first because both the name and the extension
	 * fallback depend on the path.
	 */
	public static DocumentItem fromCursor(Cursor cursor) {
		DocumentItem item = new DocumentItem();

		int dataIdx = cursor.getColumnIndex(FileColumns.DATA);
		if (dataIdx >= 0) {
			item.setPath(cursor.getString(dataIdx));
		}
		int idx = cursor.getColumnIndex(FileColumns.TITLE);
		if (idx >= 0) {
			// With a null or empty path, the TITLE value is used as is. Otherwise the name becomes
			// TITLE, a dot, and whatever FileUtils2.getFileExtension returns for the path.
			if (item.getPath() == null || item.getPath().length() <= 0) {
				item.setName(cursor.getString(idx));
			} else {
				item.setName(cursor.getString(idx) + "."
						+ FileUtils2.getFileExtension(item.getPath()));
			}
		}
		idx = cursor.getColumnIndex(FileColumns.MIME_TYPE);
		if (idx >= 0) {
			String ext = mimeToExtension(cursor.getString(idx));
			// mimeToExtension returns an empty string, never null, for unmapped types, so this
			// emptiness test is what selects the fallback.
			if (ext != null && !ext.isEmpty() && ext.length() != 0) {
				item.setExt(ext);
			} else {
				// fall back to the extension taken from the file path
				ext = FileUtils2.stripToExtension(cursor.getString(dataIdx));
				item.setExt(ext);
			}
		}
		idx = cursor.getColumnIndex(FileColumns.SIZE);
		if (idx >= 0) {
			item.setSize(cursor.getLong(idx));
		}
		idx = cursor.getColumnIndex(FileColumns.DATE_MODIFIED);
		if (idx >= 0) {
			item.setUpdateTime(cursor.getLong(idx));
		}

		return item;
	}

	/**
	 * Only four MIME types are mapped, and application/msword yields the text word. Any other
	 * value, including null, yields an empty string, because equals on a literal with a null
	 * argument is false.
	 */
	private static String mimeToExtension(String mimeType) {
		String ext = "";
		if ("text/plain".equals(mimeType)) {
			ext = "txt";
		} else if ("application/msword".equals(mimeType)) {
			ext = "word";
		} else if ("application/pdf".equals(mimeType)) {
			ext = "pdf";
		} else if ("application/vnd.ms-excel".equals(mimeType)) {
			ext = "xls";
		}
		return ext;
	}

}
