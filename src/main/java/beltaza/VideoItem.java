package beltaza;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore.Video.VideoColumns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

/**
 * A video entry. A Base64 PNG thumbnail is filled in only when one is requested during the cursor
 * read.
 */
public class VideoItem implements SelectableItem {
	public long videoId;
	public String path;
	public long size;
	public String displayName;
	public String mimeType;
	public String title;
	public long dateAdded;
	public long dateModified;
	public String description;
	public long duration;
	public String artist;
	public String album;
	public String bookmark;
	public String category;
	public String isPrivate;
	public String language;
	public String resolution;
	public String tags;
	public String thumbnail;

	public boolean selected;

	/**
	 * Each column is optional, and a missing column leaves 0 or null.
	 */
	public static VideoItem fromCursor(Cursor c, ContentResolver cr, boolean loadThumbnail) {
		VideoItem vi = new VideoItem();
		vi.videoId = getLong(c, VideoColumns._ID);
		vi.path = getString(c, VideoColumns.DATA);
		vi.size = getLong(c, VideoColumns.SIZE);
		vi.displayName = getString(c, VideoColumns.DISPLAY_NAME);
		vi.mimeType = getString(c, VideoColumns.MIME_TYPE);
		vi.title = getString(c, VideoColumns.TITLE);
		vi.dateAdded = getLong(c, VideoColumns.DATE_ADDED);
		vi.dateModified = getLong(c, VideoColumns.DATE_MODIFIED);
		vi.description = getString(c, VideoColumns.DESCRIPTION);
		vi.duration = getLong(c, VideoColumns.DURATION);
		vi.artist = getString(c, VideoColumns.ARTIST);
		vi.album = getString(c, VideoColumns.ALBUM);
		vi.bookmark = getString(c, VideoColumns.BOOKMARK);
		vi.category = getString(c, VideoColumns.CATEGORY);
		vi.isPrivate = getString(c, VideoColumns.IS_PRIVATE);
		vi.language = getString(c, VideoColumns.LANGUAGE);
		vi.resolution = getString(c, VideoColumns.RESOLUTION);
		vi.tags = getString(c, VideoColumns.TAGS);

		if (loadThumbnail) {
			// Stored as Base64 PNG text at 96 x 96, like the image thumbnails.
			Bitmap bitmap = VideoAccessor.getVideoThumbnail(cr, vi.videoId, 96, 96);
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				vi.thumbnail = new String(Base64.encodeBase64(baos.toByteArray()));
				bitmap.recycle();
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return vi;
	}

	private static long getLong(Cursor c, String column) {
		int idx = c.getColumnIndex(column);
		return idx >= 0 ? c.getLong(idx) : 0;
	}

	private static String getString(Cursor c, String column) {
		int idx = c.getColumnIndex(column);
		return idx >= 0 ? c.getString(idx) : null;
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
}
