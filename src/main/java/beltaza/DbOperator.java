/*
 * Stores discovered users in a per-user SQLite table: open(currentUserID) builds a DatabaseHelper
 * whose database file is named after that ID, and insertUser, deleteUser, deleteAllUsers and
 * queryUsers then work on the single registerinfolist table through the writable handle it
 * returns. open must run before any other method, because database and helper stay null until then
 * and each data method starts by calling database.isOpen(). Schema creation goes through
 * createTables, which the helper calls when the file is first created and again after any version
 * change, where the table is dropped and rebuilt. Most failures inside the data methods are logged
 * rather than thrown.
 */
package beltaza;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;

import java.util.ArrayList;
import java.util.List;

public class DbOperator {

	private DatabaseHelper helper;
	private SQLiteDatabase database;
	private final Context context;
	private static DbOperator instance = null;
	private static String instanceKey = "GET_INSTANCE";
	
	public DbOperator(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's application context is cached in the static instance; later calls return
	 * that same object and ignore their argument.
	 */
	public static DbOperator getInstance(Context context) {
		if (null == instance) {
			instance = new DbOperator(context.getApplicationContext());
		}
		return instance;
	}
	
	public void open(String currentUserID) throws SQLException
	{
		// Version 3 is passed here; opening a file created under another version triggers
		// onUpgrade or onDowngrade, and both of them discard all stored rows.
		helper = new DatabaseHelper(context, currentUserID, null,
				3);
		database = helper.getWritableDatabase();
	}
	
	public boolean isOpen(){
		return database.isOpen();
	}
	
	public void close()
	{
		database.close();
		helper.close();
	}
	
	public boolean insertUser(NioUserInfo user){
		if(!database.isOpen()){
			return false;
		}
		boolean isSuccess = false;
		
		//先删除
		deleteUser(user.uni_id);
		
		// The deleteUser call above removes any row with the same uni_id first, so inserts made
		// through this method keep at most one row per uni_id.
		try{
			ContentValues content = new ContentValues();
			//unid	
			//账号	
			//别名	 	
			// head 
			// ip  
			// port	  
			content.put("uni_id", user.uni_id);
			content.put("account", user.account);
			content.put("nickname", user.nickName);
			content.put("headimg", user.headImageIndex);
			content.put("ip", user.ip);
			content.put("port", user.listenPort);
			
			// If reading or storing version throws, the row is still written, with "2.9-" as its
			// version.
			try{
				content.put("version", user.version);
			}catch(Exception exception){
				content.put("version", "2.9-");
				exception.printStackTrace();
			}
			
			long rowID = database.insert("registerinfolist", null, content);
			
			// SQLiteDatabase.insert returns -1 on failure and the new row ID otherwise.
			if(-1 != rowID){
				isSuccess = true;
			}
		}catch(Exception e)
		{
			SDKLog.error(Log.getStackTraceString(e));
		}
		
		return isSuccess;
	}
	
	public void deleteUser(long uni_id){
		if(!database.isOpen()){
			return;
		}
		
		try{
			String[] selectionArg = new String[1];
			selectionArg[0] = String.valueOf(uni_id);
			
			database.delete("registerinfolist", "uni_id = ?", selectionArg);
		}catch(Exception e)
		{
			SDKLog.error(Log.getStackTraceString(e));
		}
	}
	
	public void deleteAllUsers(){
		if(database.isOpen()){
			try{
				// A null where-clause deletes every row; only IllegalStateException is caught
				// here, so any other exception reaches the caller.
				database.delete("registerinfolist", null, null);
			}catch(IllegalStateException ise){
				SDKLog.error(Log.getStackTraceString(ise));
			}
		}
	}
	
	public List<NioUserInfo> queryUsers(){
		List<NioUserInfo> result = new ArrayList<NioUserInfo>();
		
		if(!database.isOpen()){
			return result;
		}
		
		try{
			// The cursor indexes below follow this array order, 0 for uni_id through 5 for
			// version; headimg is written by insertUser but never read back.
			String[] columns = {"uni_id", "account", "nickname", "ip", "port", "version"};
			
			Cursor cursorObj = database.query("registerinfolist", columns,
					null, null, null, null, null);
			
			if(null != cursorObj){
				if(cursorObj.moveToFirst()){
					do{
						NioUserInfo tempUser = new NioUserInfo();
						tempUser.uni_id = cursorObj.getLong(0);
						tempUser.account = cursorObj.getString(1);
						tempUser.nickName = cursorObj.getString(2);
						tempUser.ip = cursorObj.getString(3);
						tempUser.listenPort = cursorObj.getInt(4);
						
						try{
							tempUser.version = cursorObj.getString(5);
						}catch (Exception e) {
							e.printStackTrace();
						}

						result.add(tempUser);
					}while(cursorObj.moveToNext());
				}
				cursorObj.close();
			}
		}catch(Exception e)
		{
			SDKLog.error(Log.getStackTraceString(e));
		}
		return result;
	}
	
	public void createTables(SQLiteDatabase db) {
		// 注册用户信息表
		String createRegisterInfo = "create table registerinfolist (_id integer primary key autoincrement, uni_id integer not null, account text not null, nickname text not null, headimg blob, ip integer not null, port integer not null, version text);";
		db.execSQL(createRegisterInfo);
		
		String createIndexRegisterInfo = "create index index_registerinfo on registerinfolist (uni_id);";
		db.execSQL(createIndexRegisterInfo);
	}
	
	/**
	 * 内部数据库帮助类
	 */
	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// 第一次创建数据库的是执行该方法
		@Override
		public void onCreate(SQLiteDatabase db) {
			TransferLog.logInfo("DBOperator", "DatabaseHelper - onCreate - Begin to init db...");
			createTables(db);
		}

		// 当数据库升级的时候执行该方法
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			TransferLog.logInfo("DBOperator", "DatabaseHelper - onUpgrade - Begin to init db...");

			if (newVersion > oldVersion) {
				// Upgrading discards all rows; the table and its uni_id index are recreated empty.
				db.execSQL("drop table registerinfolist ;");
				createTables(db);
			}
		}

		/**
		 * Overriding this replaces SQLiteOpenHelper's default downgrade handling, which throws,
		 * with the same drop and rebuild used for an upgrade.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			if (newVersion < oldVersion) {
				// 注册用户信息表
				db.execSQL("drop table registerinfolist ;");
				createTables(db);
			}
		}
		
	}

}
