/*
 * Keeps download task records in one SQLite table and reads or updates them by their othername
 * value. One shared instance, made on the first getInstance call, opens the writable database at
 * once through DbHelper, which creates the table from CREATE_TABLE_SQL or rebuilds it on upgrade.
 * updateTask writes a DownloadTask's set fields back to matching rows, and queryByOtherName maps
 * the first matching row into a new DownloadTask. Both methods are synchronized on the shared
 * instance and only consider rows whose url is non-empty.
 */
package beltaza;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadManagerDb {
	
	private static String TAG = "DownLoadManagerDBUtil";
	private SQLiteOpenHelper dbHelper;
	private SQLiteDatabase database;
	private static DownloadManagerDb instance;
	/**
	 * Every query and ContentValues key in this class must use these column names, including the
	 * spelling unkonwfile. The declared type Long contains none of SQLite's affinity keywords, so
	 * filesize and downloadsize get NUMERIC affinity rather than INTEGER.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + "downloadtask"
			+ String.format("(%s INTEGER PRIMARY KEY autoincrement, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s Long, %s Long, %s VARCHAR, %s VARCHAR, %s INTEGER, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR )",
					"id", // id
					"fileid", // fileId
					"filetype", // fileType
					"fileversion", // fileVersion
					"url", // url
					"iconurl", // iconUrl
					"localpath", // localPath
					"showname", // showName
					"filename", // fileName
					"othername", // otherName
					"filesize", // fileSize
					"downloadsize", // downloadSize
					"sourcetype", // sourceType
					"filedesc", // fileDesc
					"downloadstate", // downloadState
					"unkonwfile", // unknownFile
					"data1", "data2", "data3", "data4"
			);

	private String dayStamp = null;

	/**
	 * The writable database is opened here, so any table creation or upgrade runs during
	 * construction, on the calling thread.
	 */
	public DownloadManagerDb(Context context) {
		dbHelper = new DbHelper(context);
		database = dbHelper.getWritableDatabase();
		dayStamp = (new SimpleDateFormat("yyyyMMdd")).format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Only the Context passed on the first call is used; later ones are ignored. Synchronization
	 * keeps two threads from each opening a helper.
	 */
	public static synchronized  DownloadManagerDb getInstance(Context context){
		if(instance == null){
			instance = new DownloadManagerDb(context);
		}
		return instance;
	}

	/**
	 * Returns true only when at least one row changed; a closed database, no match or an exception
	 * gives false. Fields that are null, empty or not positive are left out, so this can set
	 * values but never clear them: a task with downloadSize 0 keeps the stored downloadsize.
	 * downloadstate is the one column that is always written.
	 */
	public synchronized boolean updateTask(DownloadTask model) {
		if(database.isOpen()){
			try {
				ContentValues cv = new ContentValues();
				if (!TextUtils.isEmpty(model.otherName))
					cv.put("othername", model.otherName);
				if (model.downloadSize > 0)
					cv.put("downloadsize", model.downloadSize);
				if (model.fileSize > 0)
					cv.put("filesize", model.fileSize);

				cv.put("downloadstate", model.downloadState);

				if (!TextUtils.isEmpty(model.localPath))
					cv.put("localpath", model.localPath);
				if (!TextUtils.isEmpty(model.fileName))
					cv.put("filename", model.fileName);
				if (model.fileId != null)
					cv.put("fileid", model.fileId);

				// 查询现的otherName是否存在
				String[] whereArgs = { String.valueOf(model.getOtherName()) };
				// Every row with this othername and a non-empty url is updated, not only the
				// first. String.valueOf turns a null otherName into the text "null", which then
				// becomes the match value.
				int rowNumber = database.update("downloadtask", cv,
						"othername = ? and url != ''  and  url is not null", whereArgs);
				if (rowNumber > 0){ // 更新成功
					return true;
				}
			} catch (Exception e) {
				TransferLog.logInfo(TAG, "updateDownLoadSizeAndState " + e.getMessage());
				return false;
			}
		}
		return false;

	}
	
	/**
	 * Returns null when the database is closed, when nothing matches or when reading a column
	 * fails; otherwise returns only the first matching row.
	 */
	public synchronized DownloadTask queryByOtherName(String otherName) {
		if(!database.isOpen()){
			return null;
		}
		DownloadTask model = null;
		Cursor cursor = database.rawQuery(
				"SELECT * FROM " + "downloadtask" + " where othername = ?  and url != '' and url is not null ",
				new String[] { String.valueOf(otherName) });
		// At most one entry is added, and only after every column has been read, so an exception
		// leaves the list empty and the method returns null.
		List<DownloadTask> taskList = new ArrayList<DownloadTask>();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				model = new DownloadTask();
				model.setId(cursor.getInt(cursor.getColumnIndex("id")));
				model.setFileId(cursor.getString(cursor.getColumnIndex("fileid")));
				model.setFileType(cursor.getString(cursor.getColumnIndex("filetype")));
				model.setFileVersion(cursor.getString(cursor.getColumnIndex("fileversion")));
				model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				model.setIconUrl(cursor.getString(cursor.getColumnIndex("iconurl")));
				model.setLocalPath(cursor.getString(cursor.getColumnIndex("localpath")));
				model.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
				model.setShowName(cursor.getString(cursor.getColumnIndex("showname")));
				model.setOtherName(cursor.getString(cursor.getColumnIndex("othername")));
				model.setFileSize(cursor.getLong(cursor.getColumnIndex("filesize")));
				model.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadsize")));
				model.setSourceType(cursor.getString(cursor.getColumnIndex("sourcetype")));
				model.setFileDesc(cursor.getString(cursor.getColumnIndex("filedesc")));
				model.setDownloadState(cursor.getInt(cursor.getColumnIndex("downloadstate")));
				model.setUnknownFile(cursor.getString(cursor.getColumnIndex("unkonwfile")));

				model.setData1(cursor.getString(cursor.getColumnIndex("data1")));
				model.setData2(cursor.getString(cursor.getColumnIndex("data2")));
				model.setData3(cursor.getString(cursor.getColumnIndex("data3")));
				model.setData4(cursor.getString(cursor.getColumnIndex("data4")));
				taskList.add(model);
			}
		} catch (Exception e) {
			TransferLog.logInfo(TAG, "getDownLoadManagerModelByUrl " + e.getMessage());
			model = null;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (taskList.size() > 0) {
			model = taskList.get(0);
		}
		return model;
	}
	
	/**
	 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
	 * below 3.
	 */
	static class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			super(context, "tasksmanager.db", null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Going from 1 to 2 only empties the table and keeps its columns. Any other step, such
			// as 2 to 3, drops and recreates the table and loses every stored task. Errors in the
			// rebuild are printed and swallowed, so the upgrade still completes.
			if (oldVersion == 1 && newVersion == 2) {
				db.delete("downloadtask", null, null);
			} else {
				try {
					db.execSQL("DROP TABLE IF EXISTS " + "downloadtask");

					db.execSQL(CREATE_TABLE_SQL);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

	}

	
	/**
	 * Fields mirror the table columns one to one. updateTask reads the private fields directly,
	 * which the enclosing class may do; only fileId and otherName have getters.
	 */
	public static class DownloadTask {
		private int id;
		private String fileId;
		private String fileType;
		private String fileVersion;
		private String url;
		private String iconUrl;
		private String localPath;
		private String fileName;
		private String showName;
		private String otherName;
		private long fileSize;
		private long downloadSize;
		private String sourceType;
		private String fileDesc;
		private int downloadState;
		private String unknownFile;

		private String data1;
		private String data2;
		private String data3;
		private String data4;

		
		public void setId(int id) {
			this.id = id;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShowName(String showName) {
			this.showName = showName;
		}

		public String getFileId() {
			return fileId;
		}

		public void setFileId(String fileId) {
			this.fileId = fileId;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		public void setFileVersion(String fileVersion) {
			this.fileVersion = fileVersion;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getOtherName() {
			return otherName;
		}

		public void setOtherName(String otherName) {
			this.otherName = otherName;
		}

		public void setSourceType(String sourceType) {
			this.sourceType = sourceType;
		}

		public void setFileDesc(String fileDesc) {
			this.fileDesc = fileDesc;
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}

		public void setDownloadSize(long downloadSize) {
			this.downloadSize = downloadSize;
		}

		public void setDownloadState(int downloadState) {
			this.downloadState = downloadState;
		}

		public void setData1(String data1) {
			this.data1 = data1;
		}

		public void setData2(String data2) {
			this.data2 = data2;
		}

		public void setData3(String data3) {
			this.data3 = data3;
		}

		public void setData4(String data4) {
			this.data4 = data4;
		}

		public void setUnknownFile(String unknownFile) {
			this.unknownFile = unknownFile;
		}
	}

}
