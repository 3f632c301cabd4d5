/*
 * Stores and loads PNG thumbnails on disk and trims the directories when they grow past a limit.
 * Subclasses supply the root directory, the icon and thumbnail limits and a name. The constructor
 * calls these, creates icon, thumbnail and download subfolders under a hidden cache folder, and
 * counts the existing files. Each saveThumbnail writes a file, then queues a background cleanup
 * that bumps the thumbnail count and, once the count exceeds the limit, deletes the older half of
 * the directory and recounts. On a read or write failure the owner is asked to rebuild its cache,
 * which may switch the storage location.
 */
package beltaza;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import beltaza.IconCleanupTask.IconCleanupWork;
import beltaza.ThumbnailCleanupTask.ThumbnailCleanupWork;

/**
 * 这是一个对于文件操作的封装超类，主要用在对文件的解析上但是需要根据指定的key值获取指定的图像或者数据来源 <br>
 * ，文件会被依照最后修改时间排序，然后删除一些比较旧的文件，以保证缓存文件数量在合适的范围内，主要支持对<br>
 * 应用程序图标和小图，其他的文件会被忽视掉，目前仅仅支持PNG格式
 *
 */
public abstract class FileCache {
	/*
	 * 需要映射的名称
	 */
    private final String cacheName ; 
    private final FileOperatorManager owner ;  //操作者
    /**
     * Starts at the directory's file count and is incremented by each cleanup run, which compares
     * it with the limit.
     */
    private final AtomicInteger iconCount = new AtomicInteger(0);  //图标数量
    private final AtomicInteger thumbnailCount = new AtomicInteger(0);  //缩略图数量
    private File downloadDir;//下载目录
    private File thumbnailDir;  //缩略图存放位置
    private File iconDir; //图标存放地址
    
    IconCleanupWork iconCleanWork ;  //图标清理任务
    ThumbnailCleanupWork thumbnailCleanWork ; //缩略图清理任务
    
    /*
     * 文件按照修改时间来排序
     */
    private final Comparator<File> byModifiedTime = new Comparator<File>(){
		@Override
		public int compare(File lhs, File rhs) {
			return compareByModified(lhs, rhs);
		}
		
		// Orders files oldest first: a later lastModified compares greater, and ties return -1, so
		// the result is never 0.
		public int compareByModified(File lhs , File rhs){
			try{
				return lhs.lastModified() > rhs.lastModified() ? 1:-1 ; 
			}catch (Exception e) {
				e.printStackTrace() ;
			}
			return -1 ;
		}   	
    };
    
    /**
     * The abstract getName and getRootDir run from here, before any subclass constructor body, so
     * overrides must not depend on subclass fields.
     */
    public FileCache(FileOperatorManager owner){
    	this.owner = owner ;
    	this.cacheName = getName() ;
    	initDirectories() ;
    }

    /**
     * 初始化目录文件夹
     */
	private void initDirectories() {
		File rootDir = getRootDir() ;
		
		File cacheDir = new File(rootDir,".dir_com.example.market") ;
		if(!cacheDir.exists()){
			cacheDir.mkdirs() ;
		}
		//初始化图标目录
		if(iconDir == null){
			iconDir = new File(cacheDir,"dir_icon") ;
		}
		if(!iconDir.exists()){
			iconDir.mkdirs() ;
		}
		//初始化缩略图目录
		if(thumbnailDir == null){
			thumbnailDir =  new File(cacheDir,"dir_thumbnail") ;
		}
		if(!thumbnailDir.exists()){
			thumbnailDir.mkdirs() ;
		}
		//初始化下载目录
		if(downloadDir == null){
			downloadDir = new File(cacheDir,"dir_download") ;
		}
		if(!downloadDir.exists()){
			downloadDir.mkdirs() ;
		}
		
		refreshIconCount();
		refreshThumbnailCount() ;
	}
	
	/**
	 * 获得根目录文件夹
	 * @return
	 */
	protected abstract File getRootDir() ;
	/**
	 * 获取图标的最大个数限制
	 * @return
	 */
	protected abstract int getIconLimit() ;
	/**
	 * 获取缩略图的最大个数限制
	 * @return
	 */
	protected abstract int getThumbnailLimit() ;
	/**
	 * 获得当前类的表徴名称
	 * @return
	 */
	protected abstract String getName() ;
	
	/**
	 * 支持对于图片文件的保存，缓存文件的占用率过大，又超出了符合需求，则进行清理
	 * @param fileName 需要储存的图像的文件名字
	 * @param bitmap 需要进行储存的资源图像
	 * @return 是否以PNG格式写入了新文件
	 */
	public boolean saveThumbnail(String fileName , Bitmap bitmap){
		File file = null;
		boolean result;
		// Any exception removes a partly written file and has the owner rebuild its FileCache; the
		// finally block queues a thumbnail cleanup whether or not the write succeeded.
		try{
			file = new File(thumbnailDir, fileName) ;
			result = writePng(bitmap , file) ;
		}catch (Exception e) {
			try {
				if (file != null && file.exists()) {
					file.delete();
				}
			} catch (Exception exception) {
			}
			owner.createOperator() ;
			e.printStackTrace() ;
			result = false ;
		}finally{
			scheduleCleanup(false) ;
		}
		return result ;
	}
	
	/**
	 * 创建一个PNG格式的文件，返回结果如果文件不存在则返回true，并创建该文件，如果该文件已经存在则返回false
	 * @param bitmap
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private boolean writePng(Bitmap bitmap , File file) throws IOException{
		boolean result;
		if(!file.exists()){
			file.createNewFile() ;
		}else{
			return false ;
		}
		FileOutputStream outputStream = null;
		try{
			outputStream = new FileOutputStream(file) ;
			bitmap.compress(Bitmap.CompressFormat.PNG ,70, outputStream) ;
			result = true ;
		}finally{
			if(outputStream != null){
				try{
					outputStream.close() ;
				}catch (IOException e) {
					e.printStackTrace() ;
				}			
			}
		}
		return result ;
	}

	/**
	 * 读取缩略图
	 * @param fileName 文件名
	 * @return
	 */
	public Bitmap loadThumbnail(String fileName){
		File file = null;
		Bitmap cached  = null ;
		try {
			// A missing file yields null without an exception, because decodeBitmap checks
			// existence first; only a failed read deletes the file and rebuilds the operator.
			file = new File(thumbnailDir,fileName) ;
			cached = loadBitmap(file) ;
		} catch (Exception e) {
			if(file != null && file.exists()){
				file.delete()  ;
			}
			e.printStackTrace() ;
			owner.createOperator() ;
		}
		return cached ;
	}
	
	/**
	 * 清理缓存的文件系统
	 */
	public void scheduleCleanup(boolean isIcon){
		// Each call replaces the stored work object. The task holds it only weakly, so this field
		// is what keeps the latest work reachable until it runs.
		if(isIcon){
			iconCleanWork = new IconCleanupWork(){
				@Override
				public Void doCleanup(Void... params) {
					// Locks the same monitor as the synchronized refresh methods, so counting and
					// deleting do not interleave across runs.
					synchronized (FileCache.this) {
						// Example: with a limit of 500, the run that lifts the count from 500 to
						// 501 sorts the directory and deletes the oldest (int)(501 * 0.5) = 250
						// files.
						if(iconCount.addAndGet(1) > getIconLimit()){
							try {
								List<File> files = null;
								
								try {
									files = Arrays.asList(iconDir.listFiles()) ;
									Collections.sort(files, byModifiedTime) ;
									int fileCount = (int)(files.size()*0.5F);
									for(int i =0;i<fileCount;i++){
									  try{
										  files.get(i).delete() ;
									  }catch (Exception e) {
										  e.printStackTrace() ;
									  }
									}  
								}catch (IllegalArgumentException e) {
									e.printStackTrace() ;
									if(files != null && files.size() != 0){
										int fileCount = files.size() ;
										for(int i =0;i<fileCount;i++){
										    try{
										       files.get(i).delete() ;
										    }catch (Exception exp) {
											   exp.printStackTrace() ;
										    }
										}  										
									}									
								}
								
							} finally{
								// The recount resets the counter to the real number of files after
								// deletion; refreshIconCount locks the monitor already held here.
								System.gc() ;
								refreshIconCount() ;
							}
						}
					}
					return null ;
				}	
			};
			new IconCleanupTask(new WeakReference<IconCleanupWork>(iconCleanWork)).execute() ;
		}else{
			thumbnailCleanWork = new ThumbnailCleanupWork(){
				@Override
				public Void doCleanup(Void... params) {
					synchronized (FileCache.this) {
						// Same scheme for thumbnails, except that any Exception during sorting or
						// deleting, not only IllegalArgumentException, falls back to deleting
						// every listed file.
						if (thumbnailCount.addAndGet(1) > getThumbnailLimit()) {
							try {
								List<File> files = null;
								try {
									files = Arrays.asList(thumbnailDir.listFiles());
									Collections.sort(files, byModifiedTime);
									int del = (int) (files.size() * 0.5F);
									for (int i = 0; i < del; i++) {
										try {
											files.get(i).delete();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (files != null&& files.size() != 0) {
										int del = files.size();
										for (int i = 0; i < del; i++) {
											try {
												files.get(i).delete();
											} catch (Exception exception) {
												exception.printStackTrace();
											}
										}
									}
								}
							} finally {
								System.gc();
								refreshThumbnailCount();
							}
						}
					}
					return null;
				}	
	          };
	          new ThumbnailCleanupTask(new WeakReference<ThumbnailCleanupWork>(thumbnailCleanWork)).execute() ;
		}
	}
	
	/**
	 * 计算图标的个数
	 */
	private synchronized void refreshIconCount(){
		// Counts every entry returned by listFiles, subdirectories included; a directory that is
		// null or cannot be listed gives 0.
		try {
			int count = 0;
			if (iconDir != null) {
				File[] files = iconDir.listFiles();
				if (files != null) {
					count = files.length;
				}
			}
			iconCount.set(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}  
	
	/**
	 * 计算缩略图的个数
	 */
	private synchronized void refreshThumbnailCount(){
		try{
			int count = 0;
			if (thumbnailDir != null) {
				File[] files = thumbnailDir.listFiles();
				if (files != null) {
					count = files.length;
				}
			}
			thumbnailCount.set(count);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按原始大小从文件中解码图像
	 *
	 * @param file
	 * @return Bitmap
	 */
	public Bitmap loadBitmap(File file) throws FileNotFoundException {
		// Uses RGB_565, because loadSampledBitmap passes preferRGB8888 as false.
		return loadSampledBitmap(file, 1);
	}

	/**
	 * 按指定的采样率从文件中解码图像
	 *
	 * @param file
	 * @param sampleSize
	 * @return
	 */
	private Bitmap loadSampledBitmap(File file, int sampleSize)
			throws FileNotFoundException {
		return decodeBitmap(file, sampleSize, false);
	}

	/**
	 * @param file
	 * @param sampleSize 采样率，内存不足时会放大4倍后重试一次
	 * @param preferRGB8888 为true时使用ARGB_8888，否则使用RGB_565
	 * @return
	 * @throws FileNotFoundException
	 */
	public Bitmap decodeBitmap(File file, int sampleSize, boolean preferRGB8888)
			throws FileNotFoundException {
		if (file == null || !file.exists()) {
			return null;
		}
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			Bitmap bitmap = null;
			Options options = new Options();
			options.inPurgeable = true;
			if (preferRGB8888) {
				options.inPreferredConfig = Config.ARGB_8888;
			} else {
				options.inPreferredConfig = Config.RGB_565;
			}
			options.inInputShareable = true;
			options.inSampleSize = sampleSize;
			options.inDither = true;
			options.inScaled = false;
			try {
				bitmap = BitmapFactory.decodeStream(stream, null, options);
			} catch (OutOfMemoryError e) {
				try {
					System.gc();
					// Example: a decode at sample size 2 that runs out of memory retries at 8; a
					// second OutOfMemoryError leaves the result null.
					options.inSampleSize *= 4;
					bitmap = BitmapFactory.decodeStream(stream, null, options);
				} catch (OutOfMemoryError retryError) {
					retryError.printStackTrace();
				}
			}
			return bitmap;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
