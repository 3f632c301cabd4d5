/*
 * Process-wide entry point for saving and loading cached thumbnails by name. Each call fetches the
 * current FileCache from FileOperatorManager, so it follows any rebuilt cache. Exceptions are
 * caught and reported as false or null.
 */
package beltaza;

import android.graphics.Bitmap;

public class FileCacheManager {
	public static String tag = "FileCacheManagerImpl";
	private static FileCacheManager instance ;   
	private FileOperatorManager fileOperator ;
	
	public static synchronized FileCacheManager getInstance(){
		if(instance==null){
			instance  = new FileCacheManager();
		}
		return instance;
	}
	private FileCacheManager(){
		fileOperator = FileOperatorManager.getInstance() ;
	}

	public boolean saveBitmap(String name, Bitmap bitmap) {
		boolean result = false;
		try {
			FileCache fileCache = fileOperator.getOperator();
			result = fileCache.saveThumbnail(name, bitmap) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * The argument is used as the thumbnail file name.
	 */
	public Bitmap loadBitmap(String packageName) {
		Bitmap bitmap = null;
		try {
			FileCache fileCache = fileOperator.getOperator();
			bitmap = fileCache.loadThumbnail(packageName) ;
		} catch (Exception e) {
			e.printStackTrace() ;
		}
		return bitmap;
	}
}
