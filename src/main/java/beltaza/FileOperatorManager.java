/*
 * Owns the single active FileCache and rebuilds it on demand. createOperator first tries the
 * external-storage cache and falls back to the internal one if that constructor throws. A
 * read-write lock orders the swap against readers in getOperator. FileCache calls createOperator
 * after a read or write failure.
 */
package beltaza;

import java.io.File;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileOperatorManager {
	private static String tag = "FileOperatorContext" ;
	private static FileOperatorManager instance ;
	private FileCache fileCache;
	private static ReadWriteLock lock = new ReentrantReadWriteLock() ;
	
	public static synchronized FileOperatorManager getInstance(){
		if(instance == null){
			try{
				lock.writeLock().lock() ;
				if(instance == null){
					instance = new FileOperatorManager() ;
				}
			}finally{
				lock.writeLock().unlock() ;
			}
		}
		return instance ;
	}
	
	private FileOperatorManager(){
		createOperator() ;
	}
	
	/**
	 * A constructor failure in SdCardFileCache, such as from getRootDir or directory setup,
	 * selects RomFileCache; if that also throws, the exception propagates and the previous cache
	 * stays in place.
	 */
	public void createOperator(){
		try{
			lock.writeLock().lock() ;
			try{
				fileCache = new SdCardFileCache(this) ;
			}catch (Exception e) {
				fileCache = new RomFileCache(this) ;
			}
		}finally{
			lock.writeLock().unlock() ;
		}
	}
	
	public FileCache getOperator(){
		try{
			lock.readLock().lock() ;
			return fileCache ;
		}finally{
			lock.readLock().unlock() ;
		}
	}
	
	class RomFileCache extends FileCache{
			public RomFileCache(
					FileOperatorManager owner) {
				super(owner);
			}
			@Override
			protected File getRootDir() {
				return new File("/data/data/com.example.market/cache");
			}
		    
			@Override
			protected int getIconLimit() {
				// Internal storage keeps half the external limits: 500 icons and 100 thumbnails,
				// against 1000 and 200.
				return 500 ;
			}
			@Override
			protected int getThumbnailLimit() {
				return 100 ;
			}
			
			@Override
			protected String getName() {
				return "RomFileOperator" ;
			}
	}
	
	class SdCardFileCache extends FileCache {
		
		public SdCardFileCache(
				FileOperatorManager owner) {
			super(owner);
		}

		@Override
		protected File getRootDir() {
			return SdCardUtils.getExternalStorageDir() ;
		}
		@Override
		protected int getIconLimit() {
			return 1000 ;
		}
		@Override
		protected int getThumbnailLimit() {
			return 200 ;
		}
		@Override
		protected String getName() {
			return "SdCardfFileOperator" ;
		}	
	}

}
