/*
 * Holds one audio track's metadata and a selection flag, filled either from a media-store cursor
 * row or from a bare file on disk. fromCursor copies whichever audio columns the cursor carries,
 * while fromFile derives what it can from the file itself and sets the remaining fields to zeros,
 * nulls and a music flag of 1. Once filled, the item renders itself as a CRLF-separated
 * BEGIN:AUDIO text record, which toString also returns, or as a JSON object. Its selected state is
 * read and changed through the SelectableItem methods.
 */
package beltaza;

import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.File;

import net.minidev.json.JSONObject;

public class AudioItem extends AbstractMediaItem implements SelectableItem {
	private long id;

	public boolean flaggedA = false;
	public boolean flaggedB = false;
	public boolean flaggedC = false;

	private String path;
	private String displayName;
	private long size;
	private String mimeType;
	private long dateAdded;
	private long dateModified;
	private String title;
	private int duration;
	private String composer;
	/**
	 * genreName has no setter, and neither factory assigns it anything but null. So the text
	 * record always prints GENRENAME:null and the JSON always holds an empty string.
	 */
	private String genreName;
	private int track;
	private String year;
	/**
	 * The is* fields are public ints copied raw from the cursor. fromFile sets isMusic to 1 and
	 * the others to 0.
	 */
	public int isRingtone;
	public int isMusic;
	public int isAlarm;
	public int isNotification;
	public int isPodcast;
	private String album;
	private String artist;
	private String bookmark;

	/**
	 * Neither factory sets this flag, so every new item starts unselected.
	 */
	private boolean selected;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public void setComposer(String composer) {
		this.composer = composer;
	}

	public void setTrack(int track) {
		this.track = track;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setAlarm(int alarm) {
		this.isAlarm = alarm;
	}

	public void setNotification(int notification) {
		this.isNotification = notification;
	}

	public void setPodcast(int podcast) {
		this.isPodcast = podcast;
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setMusic(int music) {
		this.isMusic = music;
	}

	public void setRingtone(int ringtone) {
		this.isRingtone = ringtone;
	}

	/**
	 * Reads only the cursor's current row, so the caller must already have moved the cursor onto a
	 * row. getColumnIndex returns -1 for a column the query did not project, and the matching
	 * field then keeps its default of 0 or null.
	 */
	public static AudioItem fromCursor(Cursor c) {
		AudioItem item = new AudioItem();
		int idx = -1;
		// The do/while(false) block runs exactly once and exists only as a scope.
		do {
			idx = c.getColumnIndex(AudioColumns._ID);
			if (idx >= 0) {
				item.setId(c.getLong(idx));
			}
			idx = c.getColumnIndex(AudioColumns.DATA);
			if (idx >= 0) {
				item.setPath(c.getString(idx));
			}

			idx = c.getColumnIndex(AudioColumns.DISPLAY_NAME);
			if (idx >= 0) {
				item.setDisplayName(c.getString(idx));
			}
			idx = c.getColumnIndex(AudioColumns.SIZE);
			if (idx >= 0) {
				item.setSize(c.getLong(idx));
			}
			idx = c.getColumnIndex(AudioColumns.MIME_TYPE);
			if (idx >= 0) {
				item.setMimeType(c.getString(idx));
			}

			// Both date columns are copied as raw longs with no unit conversion.
			idx = c.getColumnIndex(AudioColumns.DATE_ADDED);
			if (idx >= 0) {
				item.setDateAdded(c.getLong(idx));
			}
			idx = c.getColumnIndex(AudioColumns.DATE_MODIFIED);
			if (idx >= 0) {
				item.setDateModified(c.getLong(idx));
			}

			idx = c.getColumnIndex(AudioColumns.TITLE);
			if (idx >= 0) {
				item.setTitle(c.getString(idx));
			}
			idx = c.getColumnIndex(AudioColumns.DURATION);
			if (idx >= 0) {
				item.setDuration(c.getInt(idx));
			}

			idx = c.getColumnIndex(AudioColumns.COMPOSER);
			if (idx >= 0) {
				item.setComposer(c.getString(idx));
			}
			idx = c.getColumnIndex(AudioColumns.TRACK);
			if (idx >= 0) {
				item.setTrack(c.getInt(idx));
			}

			idx = c.getColumnIndex(AudioColumns.YEAR);
			if (idx >= 0) {
				item.setYear(c.getString(idx));
			}
			idx = c.getColumnIndex(AudioColumns.IS_RINGTONE);
			if (idx >= 0) {
				item.setRingtone(c.getInt(idx));
			}
			idx = c.getColumnIndex(AudioColumns.IS_MUSIC);
			if (idx >= 0) {
				item.setMusic(c.getInt(idx));
			}
			idx = c.getColumnIndex(AudioColumns.IS_ALARM);
			if (idx >= 0) {
				item.setAlarm(c.getInt(idx));
			}
			idx = c.getColumnIndex(AudioColumns.IS_NOTIFICATION);
			if (idx >= 0) {
				item.setNotification(c.getInt(idx));
			}

			idx = c.getColumnIndex(AudioColumns.IS_PODCAST);
			if (idx >= 0) {
				item.setPodcast(c.getInt(idx));
			}
			idx = c.getColumnIndex(AudioColumns.BOOKMARK);
			if (idx >= 0) {
				item.setBookmark(c.getString(idx));
			}

			idx = c.getColumnIndex(AudioColumns.ARTIST);
			if (idx >= 0) {
				item.setArtist(c.getString(idx));
			}
			idx = c.getColumnIndex(AudioColumns.ALBUM);
			if (idx >= 0) {
				item.setAlbum(c.getString(idx));
			}
		} while (false);

		return item;
	}

	/**
	 * Writes every field as one KEY:value line ending in CRLF, in a fixed order between
	 * BEGIN:AUDIO and END:AUDIO. StringBuilder.append turns a null String into the text null, so
	 * an item from fromFile prints MIMETYPE:null and COMPOSER:null.
	 */
	public String toTextRecord() {
		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN:AUDIO\r\n");
		sb.append("ID:").append(id).append("\r\n");
		sb.append("PATH:").append(path).append("\r\n");
		sb.append("DISPLAYNAME:").append(displayName).append("\r\n");
		sb.append("SIZE:").append(size).append("\r\n");
		sb.append("MIMETYPE:").append(mimeType).append("\r\n");
		sb.append("DATEADDED:").append(dateAdded).append("\r\n");
		sb.append("DATEMODIFIED:").append(dateModified).append("\r\n");
		sb.append("TITLE:").append(title).append("\r\n");
		sb.append("DURATION:").append(duration).append("\r\n");
		sb.append("COMPOSER:").append(composer).append("\r\n");
		sb.append("TRACK:").append(track).append("\r\n");
		sb.append("YEAR:").append(year).append("\r\n");
		sb.append("ISRINGTONE:").append(isRingtone).append("\r\n");
		sb.append("ISMUSIC:").append(isMusic).append("\r\n");
		sb.append("ISALARM:").append(isAlarm).append("\r\n");
		sb.append("ISNOTIFICATION:").append(isNotification).append("\r\n");
		sb.append("ISPODCAST:").append(isPodcast).append("\r\n");
		sb.append("GENRENAME:").append(genreName).append("\r\n");
		sb.append("BOOKMARK:").append(bookmark).append("\r\n");
		sb.append("ARTIST:").append(artist).append("\r\n");
		sb.append("ALBUM:").append(album).append("\r\n");
		sb.append("END:AUDIO\r\n");
		return sb.toString();
	}

	@Override
	public String toString() {
		return toTextRecord();
	}

	/**
	 * Unlike the text record, this writes every null String field as an empty string, so all keys
	 * are present and the text fields stay strings. Numeric fields go in as Java numbers.
	 */
	@Override
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("path", path != null ? path : "");
		obj.put("displayName", displayName != null ? displayName : "");
		obj.put("size", size);
		obj.put("mimeType", mimeType != null ? mimeType : "");
		obj.put("dateAdded", dateAdded);
		obj.put("dateModified", dateModified);
		obj.put("title", title != null ? title : "");
		obj.put("duration", duration);
		obj.put("composer", composer != null ? composer : "");
		obj.put("track", track);
		obj.put("year", year != null ? year : "");
		obj.put("isRingtone", isRingtone);
		obj.put("isMusic", isMusic);
		obj.put("isAlarm", isAlarm);
		obj.put("isNotification", isNotification);
		obj.put("isPodcast", isPodcast);
		obj.put("genreName", genreName != null ? genreName : "");
		obj.put("bookmark", bookmark != null ? bookmark : "");
		obj.put("artist", artist != null ? artist : "");
		obj.put("album", album != null ? album : "");
		return obj.toJSONString();
	}

	/**
	 * Builds an item for a file that has no media-store row, using the fixed id -2. Size and both
	 * dates come from the file, and every tag field is left empty.
	 */
	public static AudioItem fromFile(File file) {
		String name = file.getName();
		AudioItem item = new AudioItem();

		item.setId(-2);
		item.setPath(file.getPath());
		item.setDisplayName(name);
		item.setSize(file.length());
		item.setMimeType(null);
		// File.lastModified is in milliseconds since the epoch, and this value fills both
		// dateAdded and dateModified.
		item.setDateAdded(file.lastModified());
		item.setDateModified(file.lastModified());
		// The title is the name before its last dot. song.mp3 gives song, archive.tar.gz gives
		// archive.tar, a name without a dot is used whole, and .hidden gives an empty title
		// because its dot is at index 0.
		int i = name.lastIndexOf(".");
		if (i >= 0) {
			String title = name.substring(0, i);
			item.setTitle(title);
		} else {
			item.setTitle(name);
		}
		item.setDuration(0);
		item.setComposer(null);
		item.setTrack(0);
		item.setYear(null);
		item.setRingtone(0);
		// Files added this way are all marked as music, with the other category flags cleared.
		item.setMusic(1);
		item.setAlarm(0);
		item.setNotification(0);
		item.setPodcast(0);
		item.genreName = null;
		item.setBookmark(null);
		item.setArtist(null);
		item.setAlbum(null);

		return item;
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
