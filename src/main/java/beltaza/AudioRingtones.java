/*
 * Reads, deletes and assigns device audio through the MediaStore provider and RingtoneManager.
 * getAudioList turns external music rows into AudioItem objects, and deleteAllAudio feeds that
 * list to deleteAudio one id at a time, then asks the media scanner to rescan each path.
 * getRingtoneUri and getRingtone resolve the current default sound, using a reflected
 * per-subscription lookup on dual-SIM ROMs and mapping paths back to internal audio rows through
 * getInternalRingUri. setRingtone rewrites the path, lets setMyRing or setMyMsgRing insert or
 * update an internal table row and make it the default, then stores the time of the call.
 * getRingtoneList gathers flagged ringtone, notification and alarm rows from external storage into
 * MediaItem objects.
 */
package beltaza;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.transfer.sdk.module.ui.view.EraseListView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AudioRingtones {

	private static final String[] INTERNAL_PROJECTION = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"", MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
			MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_ADDED };

	/**
	 * Number of rows the most recent getAudioList call passed over for size; it is reset to 0 at
	 * the start of every call, so it reflects only that one scan.
	 */
	public static int skippedCount = 0;

	/**
	 * collectRingtones reads this projection by position, so the order is fixed: 0 id, 1 title, 2
	 * the quoted external content URI, 3 size, 4 to 6 the ringtone, notification and alarm flags,
	 * 7 data path, 8 duration, 9 display name, 10 date added.
	 */
	private static final String[] EXTERNAL_PROJECTION = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"", MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
			MediaStore.Audio.Media.IS_ALARM,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_ADDED };

	/**
	 * Queries every column of external rows flagged IS_MUSIC, ordered by title key, and keeps a
	 * row only when it is under the size limit, its path is not already listed and
	 * FileUtils.isValidFile accepts its file. Each kept item also increments the Audio category in
	 * AudioStats. An exception mid-scan is logged and the items collected so far are returned, so
	 * callers may get a partial list.
	 */
	public static ArrayList<AudioItem> getAudioList(ContentResolver resolver) {
		skippedCount = 0;
		final ArrayList<AudioItem> ret = new ArrayList<AudioItem>();
		Cursor c = null;
		try {
			c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Audio.Media.IS_MUSIC + "=1", null,
					MediaStore.Audio.Media.TITLE_KEY);
			if (c != null) {
				while (c.moveToNext()) {
					AudioItem songInfo = AudioItem.fromCursor(c);
					// The integer division by 1024 happens first: a size of 2,147,483,648 gives
					// 2,097,152 and is skipped, while 2,147,482,624 gives 2,097,151 and is kept.
					if ((songInfo.getSize() / 1024) >= 2 * 1024 * 1024) {
						skippedCount++;
						continue;
					}

					// The duplicate check compares paths ignoring case, so rows whose paths differ
					// only in letter case count as one and the first in title-key order wins.
					if (!containsPath(ret, songInfo)
							&& FileUtils.isValidFile(new File(songInfo.getPath()))) {
						ret.add(songInfo);
						AudioStats.increment(EraseListView.EraseItemCategory.Audio);
					}
				}
				c.close();
			}
		} catch (Exception e) {
			TransferLog.logInfo("AudioAccessor", "[getAudioes(1)]" + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return ret;
	}

	/**
	 * Linear scan of the list built so far, so getAudioList does quadratic work in the number of
	 * kept rows; a null path on either side never counts as a match.
	 */
	private static boolean containsPath(ArrayList<AudioItem> ret,
			AudioItem songInfo) {
		for (AudioItem songInfoTmp : ret) {
			String source = songInfo.getPath();
			String target = songInfoTmp.getPath();
			if ((source != null) && (target != null)
					&& source.equalsIgnoreCase(target)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes one external audio entry in two steps: first the file named by its DATA column is
	 * deleted from disk, then the MediaStore row itself. The return value is the row count
	 * reported by the provider delete; the result of File.delete is ignored, and a failing query
	 * throws to the caller because only the cursor close is guarded.
	 */
	public static int deleteAudio(ContentResolver resolver, long id) {
		Uri contentUri = ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		String[] projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = resolver.query(contentUri, projection, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					File file = new File(path);
					file.delete();
				}

			}

		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {

				}
			}
		}
		// Runs after the cursor is closed, so the row is deleted even when the query found no row
		// or the file could not be removed.
		return resolver.delete(contentUri, null, null);
	}

	/**
	 * Uses getAudioList, so only the music items it keeps are deleted; it also resets skippedCount
	 * and bumps AudioStats as a side effect. An exception from deleteAudio stops the loop, while a
	 * failure while broadcasting the scan is only logged and the next item proceeds.
	 */
	public static void deleteAllAudio(Context context) {
		ArrayList<AudioItem> audioes = getAudioList(context.getContentResolver());
		for (int i = 0; i < audioes.size(); i++) {
			deleteAudio(context.getContentResolver(), audioes.get(i).getId());
			// 刷新媒体库
			Intent scanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			try {
				// The path comes from the list read before deletion, so the scan request names a
				// file that was just removed.
				Uri insertUri = AndroidUtilsCompat.getUriForFile(context,
						new File(audioes.get(i).getPath()), scanIntent);
				scanIntent.setData(insertUri);
				context.sendBroadcast(scanIntent);

			} catch (Exception e) {
				TransferLog.logInfo("AudioAccessor",
						"[deleteAllAudio][Exception]" + e);
			}
		}
	}

	/**
	 * Only for TYPE_RINGTONE on a dual-SIM ROM does this try the per-subscription lookup; every
	 * other case, and a RingtoneManager without that public method, falls through to the standard
	 * default lookup. When the reflected method exists, the subscription 0 result is returned as
	 * is, including null, and the subscription 1 result is only logged.
	 */
	public static Uri getRingtoneUri(Context context, int ringtoneType) {
		if (ringtoneType == RingtoneManager.TYPE_RINGTONE
				&& CommonUtils.isDualSimRom()) {
			RingtoneManager manager = new RingtoneManager(context);
			try {
				// getMethod finds only public methods, inherited ones included; the name and the
				// (Context, int) signature must match exactly, or NoSuchMethodException sends
				// control to the standard lookup.
				Method getActualDefaultRingtoneUri = manager.getClass()
						.getMethod("getActualRingtoneUriBySubId", Context.class, int.class);
				getActualDefaultRingtoneUri.setAccessible(true);
				Uri soonUri = getActualRingtoneUri(context, 0,
						getActualDefaultRingtoneUri, manager);
				Uri soonUri2 = getActualRingtoneUri(context, 1,
						getActualDefaultRingtoneUri, manager);
				TransferLog.logInfo("", "" + soonUri + soonUri2);
				return soonUri;
			} catch (NoSuchMethodException e) {
				TransferLog.logDebug("[getRingtoneUri]", "[getMethod failed(NoClassDefFoundError)]: " + e.getMessage());
			}
		}
		return RingtoneManager.getActualDefaultRingtoneUri(context,
				ringtoneType);
	}

	/**
	 * Invokes the reflected per-subscription method with soonId as its int argument and prefers an
	 * internal audio table URI for the returned path when one exists. Any failure, including a
	 * null URI from the invoke, which makes getPath throw, is logged and yields null.
	 */
	private static Uri getActualRingtoneUri(Context context, int soonId,
			Method getActualDefaultRingtoneUri, RingtoneManager manager) {
		try {
			Uri ringUri = (Uri) getActualDefaultRingtoneUri.invoke(
					manager, context, soonId);
			Uri soonUri3 = getInternalRingUri(context, ringUri.getPath());
			TransferLog.logInfo("[getActualRingtoneUriBySubId]", ringUri + "" + soonUri3);
			if (soonUri3 == null) {
				return ringUri;
			} else {
				return soonUri3;
			}
		} catch (NoClassDefFoundError e) {
			TransferLog
					.logDebug("[getActualRingtoneUriBySubId]", "invoke failed(NoClassDefFoundError): " + e.getMessage());
		} catch (Throwable e) {
			TransferLog.logDebug("[getActualRingtoneUriBySubId]", "invoke failed(Throwable): " + e.getMessage());
		}

		return null;
	}

	/**
	 * Builds an AudioItem for the current default of the given type and sets the matching flag
	 * (isAlarm, isNotification or isRingtone) to 1. It first reads the URI as a MediaStore row; if
	 * that yields nothing, it treats the URI path as a file path and builds the item from the
	 * file. Returns null when no URI is set, or when neither the row nor the file exists.
	 */
	public static AudioItem getRingtone(Context context, int ringtoneType) {
		AudioItem audio = null;
		Uri uri = getRingtoneUri(context, ringtoneType);
		if (uri != null) {
			Cursor cursor = queryAudio(context, uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				audio = AudioItem.fromCursor(cursor);
				if (ringtoneType == RingtoneManager.TYPE_ALARM) {
					audio.isAlarm = 1;
				} else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
					audio.isNotification = 1;
				} else if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					audio.isRingtone = 1;
				}
				cursor.close();
			} else {
				String path = uri.getPath();
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						audio = AudioItem.fromFile(file);
						if (ringtoneType == RingtoneManager.TYPE_ALARM) {
							audio.isAlarm = 1;
						} else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
							audio.isNotification = 1;
						} else if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							audio.isRingtone = 1;
						}
					}
				}
			}

		}
		return audio;
	}

	/**
	 * 设置手机铃声
	 * @param ringtoneType
	 *            铃声类型，1-来电铃声,2-短信铃声
	 * @param filePath
	 *            文件路径
	 */
	public static boolean setRingtone(Context context, int ringtoneType,
			String filePath) {
		// The result is never changed, so true is returned whether or not the sound was assigned.
		// Only TYPE_RINGTONE and TYPE_NOTIFICATION are handled; any other type, such as
		// TYPE_ALARM, is only logged, yet the set time is still recorded.
		boolean result = true;
		// Every /Music/ segment becomes /Settings/, e.g. /storage/x/Music/a.mp3 becomes
		// /storage/x/Settings/a.mp3, which is the folder setMyRing and setMyMsgRing look for when
		// several rows share a name. A null filePath throws here.
		String replace = File.separator + "Music" + File.separator;
		filePath = filePath.replace(replace, File.separator + "Settings" + File.separator);
		TransferLog.logInfo("setRingtone", "[ringtonePath]" + filePath);
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			setMyRing(context, filePath);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			setMyMsgRing(context, filePath);
			break;
		default:
			TransferLog.logInfo("setRingtone", "setRingtone error");
			break;
		}

		recordRingtoneSetTime(context);
		return result;
	}

	public static Uri getInternalRingUri(Context context, String path) {
		Uri ringUri = null;
		Uri audioUri = null;
		int soonId = 0;
		Cursor c = context.getContentResolver().query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID },
				MediaStore.Audio.Media.DATA + "=? ", new String[] { path }, null);
		try {
			if (c != null) {
				c.moveToFirst();
				if (c != null && c.moveToFirst()) {
					soonId = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
				}
				audioUri = Uri.parse("content://media/internal/audio/media");
			}
		} catch (Exception e) {
			TransferLog.logInfo("getInternalRingContentUri", "[id]=" + soonId);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (soonId != 0) {
			ringUri = Uri.withAppendedPath(audioUri, "" + soonId);
		}

		return ringUri;
	}

	/**
	 * 设置来电铃声
	 * @param path
	 *            文件路径
	 */
	static void setMyRing(Context context, String path) {
		// Makes path the incoming-call default through the internal audio table, choosing among
		// three cases by how many rows share its display name: none, one, or several. An empty
		// path or a missing file returns early with nothing changed.
		if (TextUtils.isEmpty(path)) {
			TransferLog.logInfo("setMyRing", "[setMyRing]path is Empty!");
			return;
		}
		File filePathRing = new File(path);
		if (!filePathRing.exists()) {
			TransferLog.logInfo("setMyRing", "filePath is not exists!" + path);
			return;
		}

		// All four type flags are written explicitly, so the row ends up marked as a ringtone
		// only, whether it is inserted or updated.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, filePathRing.getAbsolutePath());
		values.put(MediaStore.Audio.Media.TITLE, filePathRing.getName());
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// With several matching rows, only one whose DATA contains this Settings folder plus the
		// file name is chosen; e.g. for a.mp3 the row's DATA must contain rootPath, then
		// /Settings/a.mp3.
		String mRootPath = DebugFlags.rootPath + File.separator + "Settings"
				+ File.separator;
		String fileName = FileUtils2.getFileName(path);
		Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		String selection = "(" + MediaStore.Audio.Media.DISPLAY_NAME + " == ?)";
		Cursor c = context.getContentResolver().query(uri, null, selection,
				new String[] { FileUtils2.getFileName(path) }, null);
		if(c==null){
			TransferLog.logInfo("Settings error","Cursor is null" + uri);
		}
		if (c != null) {
			if (c.getCount() == 0) {

				// Rows already holding this absolute path are removed first, so the insert does
				// not leave two rows for one file; the default is set only if the insert returned
				// a URI.
				context.getContentResolver().delete(uri, "_data==?", new String[] { filePathRing.getAbsolutePath() });
				Uri newUri = context.getContentResolver().insert(uri, values);
				if(newUri==null)
					TransferLog.logInfo("Settings error","newUri is null." + "  c.getCount() == 0 " + " uri "+ uri.toString()
							+ "  path " + filePathRing.getAbsolutePath().toString());
				else
					RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE, newUri);
				TransferLog.logInfo("setMyRing", "getRingCount is 0 [filePath]" + path);

			} else if (c.moveToFirst() && c.getCount() == 1) {
				String id = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));
				// The id is the internal table's, so the row is addressed there, wherever the file is.
				Uri setUri = Uri.parse(uri + File.separator + id);
				String whereClause = "(" + MediaStore.Audio.Media._ID + "=='" + id
						+ "')";
				context.getContentResolver().update(setUri, values, whereClause,null);
				// Dual-SIM ROMs go through RingtoneSetter instead of RingtoneManager.
				if (CommonUtils.isDualSimRom()) {
					RingtoneSetter.setRingtone(context, setUri);
				} else {
					RingtoneManager.setActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_RINGTONE, setUri);
				}

			} else {
				TransferLog.logInfo("setMyRing", "get more[filePath]" + path);
				c.moveToFirst();
				do {
					String tempPath = c.getString(c
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					String tempID = c.getString(c
							.getColumnIndex(MediaStore.Audio.Media._ID));

					// The first matching row wins and the loop stops; if none matches, no row is
					// updated and the default stays as it was.
					if (tempPath.contains(mRootPath + fileName)) {
						String ID = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));
						Uri newuri = Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI
								+ File.separator + ID);
						String whereClause = "(" + MediaStore.Audio.Media._ID + "=='" + tempID
								+ "')";
						context.getContentResolver().update(newuri, values, whereClause,null);
						if (CommonUtils.isDualSimRom()) {
							RingtoneSetter.setRingtone(context, newuri);
						} else {
							RingtoneManager.setActualDefaultRingtoneUri(context,
									RingtoneManager.TYPE_RINGTONE, newuri);
						}

						break;
					}

				} while (c.moveToNext());

			}
			c.close();

		} else {
			TransferLog.logInfo("setMyRing", "error else[filePath]" + path);
		}

	}

	/**
	 * 设置短信铃声
	 * @param path
	 *            文件路径
	 */
	static void setMyMsgRing(Context context, String path) {
		// Same three-case flow as setMyRing, but for the notification default: there is no
		// empty-path check before the file test, and the default is always set through
		// RingtoneManager, with no dual-SIM branch.
		File filePathNotification = new File(path);
		if (!filePathNotification.exists()) {
			TransferLog.logInfo("setMyMsgRing",
					"[setMyMsgRing]filePath is not exists!" + path);
			return;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, filePathNotification.getAbsolutePath());
		values.put(MediaStore.Audio.Media.TITLE, filePathNotification.getName());
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
		// As in setMyRing, the flags mark the row as a notification sound only.
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		
		String mRootPath = DebugFlags.rootPath + File.separator + "Settings" + File.separator;
		String fileName = FileUtils2.getFileName(path);

		String selection = "(" + MediaStore.Audio.Media.DISPLAY_NAME + " == ?)";
		Cursor c = context.getContentResolver().query(uri, null, selection,
				new String[] { FileUtils2.getFileName(path) }, null);
		if(c==null){
			TransferLog.logInfo("setMyMsgRing error","Cursor is null" + uri);
		}else{
			
		
		if (c != null) {
			if (c.getCount() == 0) {
				context.getContentResolver().delete(uri, "_data==?", new String[] { filePathNotification.getAbsolutePath() });
				Uri newUri = context.getContentResolver().insert(uri, values);
				if (newUri == null)
					TransferLog.logInfo(
							"setMyMsgRing error",
							"newUri is null.  c.getCount() == 0  uri "
									+ uri.toString()
									+ "  path "
									+ filePathNotification.getAbsolutePath()
											.toString());
				else
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
				TransferLog.logInfo("setMyMsgRing", "getRingCount is 0 [filePath]" + path);
			} else {

				if (c.moveToFirst() && c.getCount() == 1) {
					String id = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));
					Uri setUri = Uri.parse(uri + File.separator + id);
					String whereClause = "(" + MediaStore.Audio.Media._ID + "=='" + id + "')";
					context.getContentResolver().update(setUri, values, whereClause, null);
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, setUri);
					TransferLog.logInfo("setMyMsgRing", "getRingCount is 1 [filePath]" + path);

				} else {
					TransferLog.logInfo("setMyMsgRing", "get more[filePath]" + path);
					c.moveToFirst();
					do {
						String tempPath = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
						String tempID = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));

						// Rows whose DATA lies outside rootPath/Settings/ are passed over; with no
						// match nothing changes.
						if (tempPath.contains(mRootPath + fileName)) {
							String id = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));
							Uri newuri = Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + File.separator + id);
							String whereClause = "(" + MediaStore.Audio.Media._ID + "=='"
									+ tempID + "')";
							context.getContentResolver().update(newuri, values, whereClause, null);
							RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newuri);
							break;
						}

					} while (c.moveToNext());
				}

			}
			c.close();
		}
		}

	}

	/**
	 * Turns each row of a cursor shaped by EXTERNAL_PROJECTION into a MediaItem tagged with
	 * location, and adds it only if the file in its DATA column exists. The cursor is always
	 * closed here, so callers must not reuse it; a null cursor adds nothing.
	 */
	private static void collectRingtones(Cursor cursor,
			List<MediaItem> ringtoneList, String location) {
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				do {
					MediaItem item = new MediaItem();
					item.setMediaId(cursor.getLong(0));
					item.setTitle(cursor.getString(1));

					item.setPath(cursor.getString(2) + "/" + item.getMediaId());
					item.setSize(cursor.getLong(3));
					int isRingtone = cursor.getInt(4);
					int isNotification = cursor.getInt(5);
					int isAlarm = cursor.getInt(6);
					// Flags are checked in the order ringtone, notification, alarm, so a row
					// flagged both ringtone and alarm is typed RINGTONE; a row with none set keeps
					// whatever type MediaItem starts with.
					if (isRingtone == 1) {
						item.setType("RINGTONE");
					} else if (isNotification == 1) {
						item.setType("NOTIFICATION");
					} else if (isAlarm == 1) {
						item.setType("ALARM_ALERT");
					}

					item.setLocation(location);
					item.setData(cursor.getString(7));
					item.setDuration(cursor.getString(8));
					item.setDisplayName(cursor.getString(9));
					item.setAddedDate(cursor.getString(10));

					File ringtoneFile = new File(item.getData());
					if (ringtoneFile.exists()) {
						ringtoneList.add(item);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Queries only when external storage reports mounted or mounted read-only; any other state
	 * adds nothing. The selection takes rows with at least one of the three flags at 1, sorted by
	 * title key.
	 */
	private static void collectSdcardRingtones(Context context,
			List<MediaItem> ringtoneList) {
		// 判断sd卡是否存在，允许读写，安全起见加了只读模式的判断
		String sdCardState = Environment.getExternalStorageState();
		boolean sdCardExist = sdCardState.equals(Environment.MEDIA_MOUNTED)
				|| sdCardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		if (sdCardExist) {
			Cursor external = queryAudio(context,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_PROJECTION,
					MediaStore.Audio.Media.IS_RINGTONE
							+ "=1 or "
							+ MediaStore.Audio.Media.IS_NOTIFICATION
							+ "=1 or "
							+ MediaStore.Audio.Media.IS_ALARM + "=1", null,
					MediaStore.Audio.Media.TITLE_KEY);
			collectRingtones(external, ringtoneList, "SDCARD");
		} else {
			collectRingtones(null, ringtoneList, "SDCARD");
		}
	}

	private static Cursor queryAudio(Context mContext, final Uri uri,
			final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		return mContext.getContentResolver().query(uri, projection, selection,
				selectionArgs, sortOrder);
	}

	/**
	 * Covers external storage only.
	 */
	public static ArrayList<MediaItem> getRingtoneList(Context context) {
		ArrayList<MediaItem> ringtoneList = new ArrayList<MediaItem>();
		collectSdcardRingtones(context, ringtoneList);
		return ringtoneList;
	}

	 /**
	  * 24*60*60*1000 is 86,400,000, computed in int arithmetic without overflow.
	  */
	 private static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;// 一天的毫秒数
	
	/**
	 * Stores the current wall-clock time in milliseconds under last_set_ringtone_time through
	 * SharedPrefsHelper, overwriting the previous value.
	 */
	private static void recordRingtoneSetTime(Context context) {
		SharedPrefsHelper.putDefaultLong("last_set_ringtone_time",
				System.currentTimeMillis());
	}
}
