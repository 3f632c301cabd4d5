/*
 * Holds one image's media-store metadata in public fields and can carry a Base64 PNG thumbnail.
 * fromCursor copies the projected image columns from the current row. When asked, it also fetches
 * a 96 by 96 bitmap through ImageScanner, compresses it to PNG, stores the Base64 text and
 * recycles the bitmap. The item exports as a CRLF BEGIN:IMAGE record, which includes the thumbnail
 * when one is present, or as JSON, which leaves the thumbnail out.
 */
package beltaza;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.minidev.json.JSONObject;

import org.apache.commons.codec.binary.Base64;

public class ImageItem extends AbstractMediaItem implements SelectableItem {
	public long id;
	public String path;
	public long size;
	public String name;
	public String mimeType;
	/**
	 * bucketId is never read from the cursor, and neither export in this class writes it.
	 */
	public long bucketId;
	public String title;
	public long dateAdded;
	public long dateModified;
	public String description;
	public int orientation;
	/**
	 * Holds Base64 text of a PNG. It stays null unless fromCursor was asked to load a thumbnail
	 * and got back a usable bitmap.
	 */
	public String thumbnail;
	/**
	 * timestamp is not filled by fromCursor and is written by neither export.
	 */
	public long timestamp;
	
	public boolean selected;

	public static ImageItem fromCursor(Cursor c, ContentResolver cr,
			boolean loadThumbnail) {
		ImageItem ii = new ImageItem();

		do {
			int idx = -1;

			idx = c.getColumnIndex(ImageColumns._ID);
			if (idx >= 0) {
				ii.id = c.getLong(idx);
			}

			idx = c.getColumnIndex(ImageColumns.DATA);
			if (idx >= 0) {
				ii.path = c.getString(idx);
			}

			idx = c.getColumnIndex(ImageColumns.SIZE);
			if (idx >= 0) {
				ii.size = c.getLong(idx);
			}

			idx = c.getColumnIndex(ImageColumns.DISPLAY_NAME);
			if (idx >= 0) {
				ii.name = c.getString(idx);
			}

			idx = c.getColumnIndex(ImageColumns.MIME_TYPE);
			if (idx >= 0) {
				ii.mimeType = c.getString(idx);
			}

			idx = c.getColumnIndex(ImageColumns.TITLE);
			if (idx >= 0) {
				ii.title = c.getString(idx);
			}

			idx = c.getColumnIndex(ImageColumns.DATE_ADDED);
			if (idx >= 0) {
				ii.dateAdded = c.getLong(idx);
			}

			idx = c.getColumnIndex(ImageColumns.DATE_MODIFIED);
			if (idx >= 0) {
				ii.dateModified = c.getLong(idx);
			}

			idx = c.getColumnIndex(ImageColumns.DESCRIPTION);
			if (idx >= 0) {
				ii.description = c.getString(idx);
			}

			idx = c.getColumnIndex(ImageColumns.ORIENTATION);
			if (idx >= 0) {
				ii.orientation = c.getInt(idx);
			}

			// id stays 0 when the cursor lacks _ID, and 0 still passes this test, so a thumbnail
			// lookup is then attempted for id 0.
			if (ii.id >= 0 && loadThumbnail) {
				Bitmap bitmap = null;
				ByteArrayOutputStream baos = null;
				try {
					bitmap = ImageScanner.loadThumbnail(cr, ii.id, 96, 96);
					baos = new ByteArrayOutputStream();
					// A null or already recycled bitmap leaves thumbnail null. PNG is lossless, so
					// the quality value 100 does not change the output.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						ii.thumbnail = new String(Base64.encodeBase64(baos
								.toByteArray()));
					}
				} finally {
					// The finally block recycles the bitmap even if compression or encoding
					// throws, which releases its pixel memory. Closing a ByteArrayOutputStream has
					// no effect on bytes already taken from it.
					if (baos != null) {
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bitmap != null) {
						bitmap.recycle();
					}
				}

			}

		} while (false);

		return ii;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public String getPath() {
		return path;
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
	 * The THUMBNAIL line appears only for a non-empty thumbnail, while the other null Strings
	 * print as the text null.
	 */
	public String toTextRecord() {
		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN:IMAGE\r\n");
		sb.append("ID:").append(id).append("\r\n");
		sb.append("PATH:").append(path).append("\r\n");
		sb.append("SIZE:").append(size).append("\r\n");
		sb.append("NAME:").append(name).append("\r\n");
		sb.append("MIMETYPE:").append(mimeType).append("\r\n");
		sb.append("TITLE:").append(title).append("\r\n");
		sb.append("DATEADDED:").append(dateAdded).append("\r\n");
		sb.append("DATEMODIFIED:").append(dateModified).append("\r\n");
		sb.append("DESCRIPTION:").append(description).append("\r\n");
		sb.append("ORIENTATION:").append(orientation).append("\r\n");
		if (!TextUtils.isEmpty(thumbnail)) {
			sb.append("THUMBNAIL:").append(thumbnail).append("\r\n");
		}
		sb.append("END:IMAGE\r\n");
		return sb.toString();
	}

	@Override
	public String toString() {
		return toTextRecord();
	}

	/**
	 * The JSON omits thumbnail, bucketId and timestamp, and writes empty strings for null text
	 * fields.
	 */
	@Override
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("path", path != null ? path : "");
		obj.put("size", size);
		obj.put("name", name != null ? name : "");
		obj.put("mimeType", mimeType != null ? mimeType : "");
		obj.put("title", title != null ? title : "");
		obj.put("dateAdded", dateAdded);
		obj.put("dateModified", dateModified);
		obj.put("description", description != null ? description : "");
		obj.put("orientation", orientation);
		return obj.toJSONString();
	}

}
