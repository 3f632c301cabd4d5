/*
 * Holds one process-wide LruMemoryCache of Bitmaps keyed by String, sized from the screen when
 * init first runs; later init calls keep the existing cache. clearBitmapCache recycles every
 * cached bitmap and empties the cache.
 */
package beltaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.Map;

public class ImageCache {
	private static LruMemoryCache<String, Bitmap> bitmapCache;
	public static int screenWidth = 720;
	public static int screenHeight = 1028;
	public static void init(Context context){
		// 初始化缓存
		if (bitmapCache == null) {
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			// The size is width × height × 4 × 5; a 720 by 1280 screen gives 18,432,000.
			int avaiMemory = screenWidth * screenHeight * 4 * 5;

			bitmapCache = new LruMemoryCache<String, Bitmap>(
					avaiMemory) {
			};

		}
	}
	public static LruMemoryCache<String, Bitmap> getBitmapCache() {
		return bitmapCache;
	}

	/**
	 * 释放bitmap内存
	 */
	public static void clearBitmapCache() {
		// Before init this does nothing, and getBitmapCache returns null until then.
		if (bitmapCache != null) {
			Iterator<Map.Entry<String, Bitmap>> mapIterator = bitmapCache.snapshot()
					.entrySet().iterator();
			while (mapIterator.hasNext()) {
				Map.Entry<String, Bitmap> mapEntry = mapIterator.next();
				Bitmap bitmap = mapEntry.getValue();
				if (bitmap != null) {
					bitmap.recycle();
				}
				mapIterator.remove();
			}
			bitmapCache.evictAll();
		}
	}
}
