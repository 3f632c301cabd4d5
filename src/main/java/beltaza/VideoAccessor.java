/*
 * Collects, thumbnails and deletes the device's videos. queryVideos lists media-store video rows
 * whose file exists and passes FileUtils.isValidFile, and counts but skips very large files in the
 * static skippedLargeCount. It can also add files found by walking StorageConstants.videoDirs,
 * skipping paths already listed. Thumbnails come either from the media store by id or from
 * decoding the file, and both are scaled to the requested size. deleteVideo looks up the path
 * before removing the row, and deleteAllVideos repeats this for every listed video and asks the
 * media scanner to rescan each path.
 */
package beltaza;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.transfer.sdk.module.ui.view.EraseListView;

import java.io.File;
import java.util.ArrayList;

public class VideoAccessor {
	/**
	 * Reset at the start of every queryVideos call and incremented once per oversized row, so it
	 * reflects only the most recent query.
	 */
	public static int skippedLargeCount = 0;

	public static ArrayList<VideoItem> queryVideos(ContentResolver rsvl,
			boolean analyze) {
		ArrayList<VideoItem> list = new ArrayList<VideoItem>();
		skippedLargeCount = 0;

		// The selection drops rows with no file path or a zero size, and the query orders the rows
		// by title.
		String selection = MediaStore.Video.Media.DATA + " is not null and "
				+ MediaStore.Video.Media.SIZE + " > 0";
		Cursor c = rsvl.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				selection, null, MediaStore.Video.Media.TITLE);
		if (c != null) {
			while (c.moveToNext()) {
				VideoItem video = VideoItem.fromCursor(c, rsvl, false);
				// videos of 2 GiB or more are only counted, not listed
				if (video.getSize() / 1024 >= 1L << 21) {
					skippedLargeCount++;
					continue;
				}
				// A row is kept only if its path is non-empty, the file still exists and
				// FileUtils.isValidFile accepts it. Rows that fail any of these checks are dropped
				// without being counted.
				if (!TextUtils.isEmpty(video.getPath()) && fileExists(video)) {
                    File f = new File(video.getPath());
                    if(FileUtils.isValidFile(f)) {
                        list.add(video);
                        AudioStats.increment(EraseListView.EraseItemCategory.Video);
                    }
				}
			}
			c.close();
		}

		// Directory scanning runs after the cursor pass, so media-store entries come first. A
		// scanned file whose path matches one already listed, ignoring case, is not added again.
		if (analyze) {
			scanStorageDirs(list);
		}

		return list;
	}

	/**
	 * Does nothing unless external storage reports MEDIA_MOUNTED. List entries that are missing or
	 * are not directories are skipped.
	 */
	public static void scanStorageDirs(ArrayList<VideoItem> list) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			for (File dir : StorageConstants.videoDirs) {
				if (dir.exists() && dir.isDirectory()) {
					collectMediaFiles(list, dir);
				}
			}
		}
	}

	/**
	 * A null item or a null path counts as a missing file.
	 */
	private static boolean fileExists(final VideoItem m) {
		if (m == null || m.path == null) {
			return false;
		}

		final File f = new File(m.path);
		return f.exists();
	}

	/**
	 * Matches paths by a case-insensitive linear scan, so each candidate costs one pass over the
	 * whole list. A null path on either side never matches.
	 */
	private static boolean containsPath(final ArrayList<VideoItem> list,
			final VideoItem m) {

		for (VideoItem i : list) {
			if (m.path != null && i.path != null
					&& m.path.equalsIgnoreCase(i.path)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Walks depth first into every non-hidden child; the hidden test applies to children, not to
	 * the starting directory. listFiles can return null, for example for an unreadable directory,
	 * and that case is treated as empty.
	 */
	private static ArrayList<VideoItem> collectMediaFiles(
			ArrayList<VideoItem> list, File dir) {
		if (dir.exists()) {
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files != null && files.length > 0) {
					for (File f : files) {
						if (!f.isHidden()) {
							collectMediaFiles(list, f);
						}
					}
				}
			} else if (dir.isFile()) {
				do {
					final String fname = dir.getName();
					int sep_idx = fname.lastIndexOf(".");
					// A name with no dot, or with its dot at index 0, is rejected, so .nomedia is
					// skipped. Clip.MP4 gives title Clip and extension MP4, which is then matched
					// in lower case.
					if (sep_idx <= 0) {
						break;
					}
					String title = fname.substring(0, sep_idx);
					String ext = fname.substring(sep_idx + 1);

					// A trailing dot, as in movie., leaves an empty extension, which is rejected.
					if (TextUtils.isEmpty(ext)) {
						break;
					}

					boolean contains = StorageConstants.videoExtensionSet
							.contains(ext.toLowerCase());
					if (!contains) {
						break;
					}

					// Scanned files have no media-store row, so videoId, duration and dateAdded
					// are -1 and the text fields are empty. mimeType holds the bare extension
					// rather than a MIME type.
					VideoItem vi = new VideoItem();
					vi.album = "";
					vi.artist = "";
					vi.bookmark = "";
					vi.category = "";
					vi.dateAdded = -1;
					vi.dateModified = dir.lastModified();
					vi.description = "";
					vi.displayName = fname;
					vi.duration = -1;
					vi.videoId = -1;
					vi.isPrivate = "";
					vi.language = "";
					vi.mimeType = ext;
					vi.title = title;
					vi.path = dir.getAbsolutePath();
					vi.resolution = "";
					vi.size = dir.length();
					vi.tags = "";
					vi.thumbnail = "";

					if (!containsPath(list, vi)) {
						list.add(vi);
					}

				} while (false);
			}
		}
		return list;
	}

	/**
	 * Fetches the media store's MINI_KIND thumbnail for the row id and center-crops it to width by
	 * height. OPTIONS_RECYCLE_INPUT frees the larger source bitmap. Returns null when the store
	 * yields no thumbnail.
	 */
	public static Bitmap getVideoThumbnail(ContentResolver cr, long id,
			int width, int height) {
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
				MediaStore.Video.Thumbnails.MINI_KIND, null);
		if (bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		return bitmap;
	}

	/**
	 * Decodes a frame from the file itself instead of asking the media store. An empty path or a
	 * failed decode returns null.
	 */
	public static Bitmap getThumbnailFromPath(String path, int width, int height) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(path)) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Video.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
		}
		return bitmap;
	}

	/**
	 * The path is read before the row is deleted, because the lookup needs the row to exist. The
	 * method returns the resolver's deleted-row count and ignores the result of deleting the file.
	 */
	public static int deleteVideo(ContentResolver cr, long id) {
		int ret = 0;
		Uri contentUri = ContentUris.withAppendedId(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
		String path = getVideoPath(cr, id);

		ret = cr.delete(contentUri, null, null);

		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			file.delete();
		}

		return ret;
	}

	/**
	 * Calls queryVideos without directory scanning, so only media-store videos are removed. Each
	 * deletion is followed by a scan broadcast for its path, and an exception there is logged so
	 * the loop continues.
	 */
	public static void deleteAllVideos(Context context) {
		ArrayList<VideoItem> list = VideoAccessor.queryVideos(
				context.getContentResolver(), false);
		for (int i = 0; i < list.size(); i++) {
			deleteVideo(context.getContentResolver(), list.get(i).videoId);
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			try {
				mediaScanIntent.setData(AndroidUtilsCompat.getUriForFile(context,
						new File(list.get(i).path), mediaScanIntent));
				context.sendBroadcast(mediaScanIntent);
			} catch (Exception ex) {
				TransferLog.logInfo("VideoAccessor", "[deleteAllVideo]" + ex);
			}

		}
	}

	/**
	 * Projects only the DATA column, so column index 0 is the path. Returns null when the query
	 * returns no cursor or no row matches, and the finally block closes the cursor.
	 */
	public static String getVideoPath(ContentResolver cr, long id) {
		String[] proj = { MediaStore.Video.Media.DATA };

		Cursor cursor = cr.query(ContentUris.withAppendedId(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), proj, null,
				null, null);

		String path = null;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}

		return path;
	}
}
